/*
 * Declares the ApiConfig class, which has no members and no superclass.
 */
package api

class ApiConfig
