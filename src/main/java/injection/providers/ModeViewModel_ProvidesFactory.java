/*
 * Singleton provider matching ModeViewModel_Factory, except that its get and
 * provideAltModeViewModel draw on ModeModule.provideAltModeModel; the result goes with a
 * null-return message to x7.d_2.c and is cast to ModeModel.
 */
package injection.providers;

public final class ModeViewModel_ProvidesFactory implements x7.b_2 {

  private static final ModeViewModel_ProvidesFactory INSTANCE = new ModeViewModel_ProvidesFactory();

  public static ModeViewModel_ProvidesFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public ModeModel get() {
    return provideAltModeViewModel();
  }

  public static ModeModel provideAltModeViewModel() {
    return (ModeModel) x7.d_2.c(ModeModule.provideAltModeModel(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
