package android.support.v4.a;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;

public class a
        extends android.support.v4.content.ContextCompat
{
    /**
     * Below API 23 there is no runtime prompt, so the current grant states are reported straight
     * back through the callback. An activity that does not implement a_2 gets no result.
     */
    public static void a(final Activity activity, final String[] permissions, final int requestCode)
    {
        if (Build.VERSION.SDK_INT >= 23)
        {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
        else if ((activity instanceof a_2)) { new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                int[] results = new int[permissions.length];
                PackageManager packageManager = activity.getPackageManager();
                String packageName = activity.getPackageName();
                int length = permissions.length;
                for (int i = 0; i < length; i++) {
                    results[i] = packageManager.checkPermission(permissions[i], packageName);
                }
                ((a_2)activity).a(requestCode, permissions, results);
                }
            });
        }
    }
    
    
    public static abstract interface a_2
    {
        public abstract void a(int requestCode, String[] permissions, int[] grantResults);
    }
    
    /**
     * Below API 23 this always returns false.
     */
    public static boolean a(Activity activity, String permission)
    {
        if (Build.VERSION.SDK_INT >= 23) {
            return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        return false;
    }
}
