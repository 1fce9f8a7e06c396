/*
 * Declares OnboardingFragment, an empty class with no members or state.
 */
package onboarding

class OnboardingFragment
