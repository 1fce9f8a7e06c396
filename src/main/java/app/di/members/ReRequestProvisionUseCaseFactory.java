/*
 * Supplies ReRequestProvisionUseCase instances to the dependency graph: create() stores the two
 * providers, get() resolves them and newInstance() calls the constructor. Code already holding
 * both dependencies can call newInstance() directly.
 */
package app.di.members;

import controllers.ProfileController;

import javax.inject.Provider;
import app.provision.ProvisionProvider;

/**
 * A creator of {@link ReRequestProvisionUseCase}.
 */
public final class ReRequestProvisionUseCaseFactory implements Provider<ReRequestProvisionUseCase> {
  private final Provider<ProvisionProvider> sessionProvisionProvider;

  private final Provider<ProfileController> profileControllerProvider;

  /**
   * Private, so instances come only from create().
   */
  private ReRequestProvisionUseCaseFactory(Provider<ProvisionProvider> sessionProvisionProvider,
      Provider<ProfileController> profileControllerProvider) {
    this.sessionProvisionProvider = sessionProvisionProvider;
    this.profileControllerProvider = profileControllerProvider;
  }

  @Override
  public ReRequestProvisionUseCase get() {
    // Both providers are resolved on every call, and a new ReRequestProvisionUseCase is built.
    // Whether the ProvisionProvider and ProfileController are shared is up to the providers.
    return newInstance(sessionProvisionProvider.get(), profileControllerProvider.get());
  }

  public static ReRequestProvisionUseCaseFactory create(Provider<ProvisionProvider> sessionProvisionProvider,
      Provider<ProfileController> profileControllerProvider) {
    // Stores the providers without resolving them; a null or failing provider shows up only in
    // get().
    return new ReRequestProvisionUseCaseFactory(sessionProvisionProvider, profileControllerProvider);
  }

  /**
   * Order matches the ReRequestProvisionUseCase constructor.
   */
  public static ReRequestProvisionUseCase newInstance(ProvisionProvider sessionProvision,
      ProfileController profileController) {
    // Argument order must match the ReRequestProvisionUseCase constructor, so create(), get() and
    // this method change together.
    return new ReRequestProvisionUseCase(sessionProvision, profileController);
  }
}
