/*
 * Declares an empty MembersFragment class with no members.
 */
package app.norvator.tv.norvator.tvapi.members

class MembersFragment
