/*
 * Declares the ApiClient class, which has no members and no superclass.
 */
package api

class ApiClient
