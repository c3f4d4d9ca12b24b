/*
 * Singleton provider whose get delegates to the static provideModeViewModel, which passes
 * ModeModule.provideModeModel's result, with a message about null returns, to x7.d_2.c and casts
 * what comes back to ModeModel.
 */
package injection.providers;

public final class ModeViewModel_Factory implements x7.b_2 {

  private static final ModeViewModel_Factory INSTANCE = new ModeViewModel_Factory();

  public static ModeViewModel_Factory getInstance() {
    return INSTANCE;
  }

  @Override
  public ModeModel get() {
    return provideModeViewModel();
  }

  public static ModeModel provideModeViewModel() {
    return (ModeModel) x7.d_2.c(ModeModule.provideModeModel(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
