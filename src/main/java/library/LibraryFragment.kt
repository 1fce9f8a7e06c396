package library

class LibraryFragment
