package brameza;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import android.support.v4.provider.DocumentFile;
@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @Test public void t() throws Exception {
        ShadowLog.stream = System.out;
        Device.insertCard();
        DocumentFile d = DocumentFile.fromTreeUri(RuntimeEnvironment.getApplication(), Device.CARD_ROOT_TREE);
        System.out.println("URI " + d.getUri() + " name=" + d.getName() + " canRead=" + d.canRead() + " canWrite=" + d.canWrite());
        System.out.println("create " + d.createDirectory("DCIM"));
        System.out.println("list " + java.util.Arrays.toString(d.listFiles()));
    }
}
