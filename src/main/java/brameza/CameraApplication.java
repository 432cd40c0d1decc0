/*
 * Keeps the running Application in a static field at onCreate, so getInstance returns it from
 * anywhere afterwards and null before that.
 */
package brameza;

import android.app.Application;

//保存全局的Application实例，以便随时获取
public class CameraApplication extends Application {
    static CameraApplication instance;

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
    }

    public static CameraApplication getInstance()
    {
        return instance;
    }
}
