package app.rent

/**
 * Rentals of the details screen, handed to its view model and button model manager.
 */
class RentManager
