package brameza.u441onfig;

import android.app.Activity;

public class AppConfiguration {
    public static Activity MAIN_ACTIVITY;
}
