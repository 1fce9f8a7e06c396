/*
 * Declares the translation provider type, with no members or behaviour here.
 */
package translations

class TranslationProvider
