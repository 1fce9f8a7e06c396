/*
 * A memberless class; its instances hold nothing and do nothing.
 */
package services

class SharedServices
