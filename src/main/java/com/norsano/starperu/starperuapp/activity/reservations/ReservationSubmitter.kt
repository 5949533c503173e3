package com.norsano.starperu.starperuapp.activity.reservations

/**
 * The runnable that PassengerInfoClickListener starts to submit a reservation. The request and its
 * reply listener reach the passenger screen through owner.activity.
 */
abstract class ReservationSubmitter(val owner: PassengerInfoClickListener) : Runnable
