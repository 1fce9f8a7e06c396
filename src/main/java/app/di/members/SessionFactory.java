package app.di.members;

import controller.ProfileController;

import T5.f_2;

import provision.ProvisionProvider;

/**
 * A creator of {@link ReRequestProvisionUseCase}.
 */
public final class SessionFactory implements f_2<ReRequestProvisionUseCase> {
  private final f_2<ProvisionProvider> sessionProvisionProvider;

  private final f_2<ProfileController> profileControllerProvider;

  private SessionFactory(f_2<ProvisionProvider> sessionProvisionProvider,
      f_2<ProfileController> profileControllerProvider) {
    this.sessionProvisionProvider = sessionProvisionProvider;
    this.profileControllerProvider = profileControllerProvider;
  }

  @Override
  public ReRequestProvisionUseCase get() {
    // Both providers are resolved on every call, and a new ReRequestProvisionUseCase is built.
    // Whether the ProvisionProvider and ProfileController are shared is up to the providers.
    return newInstance(sessionProvisionProvider.get(), profileControllerProvider.get());
  }

  public static SessionFactory create(f_2<ProvisionProvider> sessionProvisionProvider,
      f_2<ProfileController> profileControllerProvider) {
    return new SessionFactory(sessionProvisionProvider, profileControllerProvider);
  }

  /**
   * Order matches the ReRequestProvisionUseCase constructor.
   */
  public static ReRequestProvisionUseCase newInstance(ProvisionProvider sessionProvision,
      ProfileController profileController) {
    return new ReRequestProvisionUseCase(sessionProvision, profileController);
  }
}
