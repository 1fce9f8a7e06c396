package translations

class TranslationsUseCase
