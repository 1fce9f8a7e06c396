/*
 * Declares an empty class whose instances carry no data or behaviour.
 */
package programs

class ProgramsController
