/*
 * Declares RemovedMemberUseCase, a class with no members or behaviour.
 */
package app.members

class RemovedMemberUseCase
