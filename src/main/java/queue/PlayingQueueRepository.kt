/*
 * Declares an empty class; its instances hold no state and offer no methods.
 */
package queue

class PlayingQueueRepository
