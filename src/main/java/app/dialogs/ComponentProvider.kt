package app.dialogs

class ComponentProvider
