/*
 * Shows a six-digit random code both as digits and as a QR image as wide as the screen, and renews
 * it on start, on a button press and once a minute. randomKey draws the digits into six text views
 * and returns them joined; createQRImage encodes that string into a black-and-white bitmap for the
 * image view. A background thread sleeps sixty seconds at a time and then posts an OK message to
 * mHandler. mHandler runs on the main thread, where views may be changed, and does the refresh
 * there. onDestroy interrupts that thread so it stops posting.
 */
package com.tellerio.yizhengtong.main;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellerio.yizhengtong.R;
import com.tellerio.yizhengtong.view.TitleBarView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.security.SecureRandom;
import java.util.Hashtable;

public class MainAuthentication extends BaseActivity implements View.OnClickListener{
    private ImageView signPic;
    private TextView refreshOne,refreshTwo,refreshThree,refreshFour,refreshFive,refreshsix;
    private Button refreshBtn;
    private TitleBarView titleBarView;
    /**
     * Message code the timer thread sends and mHandler checks before refreshing.
     */
    private final int  OK=1;
    private final SecureRandom random = new SecureRandom();
    /**
     * Kept in a field so onDestroy can interrupt it.
     */
    private Thread refreshThread;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_authentication);
        // Must run first, since randomKey and createQRImage write to the views it looks up.
        initView();
        createQRImage(randomKey());
        // The first code is already shown, so the first automatic refresh comes sixty seconds
        // later.
        timeThread();
    }
    private void initView(){
        signPic= (ImageView) findViewById(R.id.user_sign_pic);
        refreshOne= (TextView) findViewById(R.id.refresh_one);
        refreshTwo= (TextView) findViewById(R.id.refresh_two);
        refreshThree= (TextView) findViewById(R.id.refresh_three);
        refreshFour= (TextView) findViewById(R.id.refresh_four);
        refreshFive= (TextView) findViewById(R.id.refresh_five);
        refreshsix= (TextView) findViewById(R.id.refresh_six);
        refreshBtn= (Button) findViewById(R.id.key_refresh);
        refreshBtn.setOnClickListener(this);
        titleBarView= (TitleBarView) findViewById(R.id.titleBar);
        titleBarView.setTitle(R.string.my_auth_code);
        titleBarView.setLeftVisible(true);
        titleBarView.setRightVisible(false);
        titleBarView.setClickCallback(new TitleBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.key_refresh:
                // A manual refresh does not restart the timer, so the next automatic refresh still
                // follows the thread's own sixty-second cycle.
                createQRImage(randomKey());
                break;
            default:
                break;
        }
    }
    /**
     * Each call draws six fresh digits from 0 to 9, shows one per view, then rebuilds the code
     * from the views' text: draws 3,0,7,1,9,4 give "307194". As a string it keeps leading zeros,
     * so every code is six characters.
     */
    private String randomKey(){
        refreshOne.setText(""+random.nextInt(10));
        refreshTwo.setText(""+random.nextInt(10));
        refreshThree.setText(""+random.nextInt(10));
        refreshFour.setText(""+random.nextInt(10));
        refreshFive.setText(""+random.nextInt(10));
        refreshsix.setText(""+random.nextInt(10));
        String code=refreshOne.getText().toString()+refreshTwo.getText().toString()+refreshThree.getText().toString()
                +refreshFour.getText().toString()+refreshFive.getText().toString()+refreshsix.getText().toString();
        return  code;
    }
    private void timeThread() {
        refreshThread = new Thread(){
            public void run() {
                // onDestroy interrupts the thread, which then ends without another refresh.
                while (!isInterrupted()){

                    try {
                        Thread.sleep(60*1000);
                    }catch (Exception e){
                        e.printStackTrace();
                        // Sleep throwing InterruptedException clears the interrupt flag; setting
                        // it again here makes the finally below skip the message and the loop
                        // condition end the thread.
                        interrupt();
                    }finally {
                        // Reached after every normal sleep, so a refresh is posted every sixty
                        // seconds until the thread is interrupted.
                        if (!isInterrupted()) {
                            Message msg=mHandler.obtainMessage();
                            msg.what=OK;
                            mHandler.sendMessage(msg);
                        }
                    }
                }
            }
        };
        refreshThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the timer thread would keep posting refreshes after the activity is gone.
        refreshThread.interrupt();
    }

    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper and handleMessage runs where views may be updated.
     */
    private Handler mHandler=new Handler(){
        public void handleMessage(android.os.Message msg) {
            if(msg.what==OK){
                Log.i("yizhengtong","handleMessage+1111");
                createQRImage(randomKey());
            }
        };
    };
    public void createQRImage(String url)
    {
        // The QR side equals the display width in pixels, giving a square image, e.g. 1080 by 1080
        // on a display 1080 pixels wide.
        int  QR_WIDTH = this.getWindowManager().getDefaultDisplay().getWidth();
        try
        {
            int QR_HEIGHT = QR_WIDTH;
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 图像数据转换，使用了矩阵转换
            BitMatrix bitMatrix = new QRCodeWriter().encode(url,
                    BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
            // One ARGB colour per pixel in row-major order: pixel (x, y) sits at y * QR_WIDTH + x,
            // e.g. (5, 2) at index 2165 when the width is 1080.
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            // 下面这里按照二维码的算法，逐个生成二维码的图片，
            // 两个for循环是图片横列扫描的结果
            for (int y = 0; y < QR_HEIGHT; y++)
            {
                for (int x = 0; x < QR_WIDTH; x++)
                {
                    if (bitMatrix.get(x, y))
                    {
                        // Set modules become opaque black and all others opaque white.
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    }
                    else
                    {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }
                }
            }
            // 生成二维码图片的格式，使用ARGB_8888
            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT , Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            // 显示到一个ImageView上面
            signPic.setScaleType(ImageView.ScaleType.FIT_CENTER);
            signPic.setImageBitmap(bitmap);
        }
        catch (WriterException e)
        {
            // On an encoding failure the previous image stays shown, while the digit views already
            // show the new code.
            e.printStackTrace();
        }
    }

}
