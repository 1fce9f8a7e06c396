package app.dialogs

/**
 * An activity that hosts the app's dialogs, such as the developer menu.
 */
interface DialogHost
