package loading

/**
 * Something that loads content for a view in the background.
 */
interface Loader
