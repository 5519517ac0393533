/*
 * Declares an empty class with no members, fields or behavior.
 */
package gr.talrotor.photos

class ComposableSingletonsTalrotorAppKtExternalSyntheticBackport0
