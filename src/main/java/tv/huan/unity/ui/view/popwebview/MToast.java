/*
 * Shows toast messages through one lazily created instance. init stores a context and a reusable
 * Toast; setText(String) posts to a Handler that shows the text, while setText(int) shows directly
 * and needs init to have run.
 */
package tv.huan.unity.ui.view.popwebview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class MToast {

    /**
     * Created on the first getInstance call, which also binds the handler to that call's thread.
     */
    private static MToast instance;
    private MToast() {
    }
    Toast mToast;
    Context context = null;

    public void init(Context context) {
        if (mToast == null) {
            this.context = context;
            mToast = Toast.makeText(this.context,"",Toast.LENGTH_LONG);
        }
    }

    public void setText(int ID) {
        mToast.setText(ID);
        mToast.show();
    }

    public void setText(String mess) {
        handler.obtainMessage(0,mess).sendToTarget();
    }

    public static MToast getInstance() {
        if (instance == null){
            instance = new MToast();
        }

        return instance;
    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String mess = (String)msg.obj;
            try {
                // Shows the text twice, first as a new toast prefixed "xw:", then through the
                // shared toast; any exception, such as one from init not having run, is printed
                // and dropped.
                Toast.makeText(context, "xw:"+mess, Toast.LENGTH_LONG).show();

                mToast.setDuration( Toast.LENGTH_LONG);
                mToast.setText(mess);
                mToast.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
    };
}
