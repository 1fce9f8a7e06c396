/*
 * Declares a controller class with no members or state.
 */
package controller

class MsqMarkersController
