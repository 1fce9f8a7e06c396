/*
 * Declares an engine class with no members or state.
 */
package engine

class ProgramEngine
