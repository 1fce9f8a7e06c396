/*
 * Declares the toolbar activity type, with no members or behaviour here.
 */
package toolbar

class ToolbarActivity
