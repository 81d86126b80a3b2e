/*
 * Hosts the account center screen. It inflates its layout by resource name, builds all six page
 * objects up front, and swaps one page's view at a time into the content frame through renewView.
 * Pages call renewView on this activity to navigate. The back button returns to the account page,
 * or closes the screen when already on it. Starting with both the IsRedBagMode and ToRedBagPage
 * extras opens the red bag page first, and the static cooldown counters of the password and phone
 * pages are reset when the activity is destroyed.
 */
package com.fensatia.center.views.account;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensatia.center.page.Page;
import com.fensatia.center.utils.ResourceUtil2;

/**
 * @ClassName AccountCenter
 * @Description 账号中心Activity
 */
public class AccountCenter extends Activity implements View.OnClickListener {

    /**
     * Page selectors accepted by renewView. AccountPage's grid handlers pass these same values, so
     * they must match the cases of the switch in renewView.
     */
    public static final int PAGE_ACCOUNT = 0;
    public static final int PAGE_PASSWORD = 1;
    public static final int PAGE_PHONE = 2;
    public static final int PAGE_IDENTIFICATION = 3;
    public static final int PAGE_GIFT = 4;
    public static final int PAGE_REDBAG = 5;

    private LinearLayout drawerLayout;
    private FrameLayout contentView;

    public TextView tv_title;
    private Button btn_back;
    private ImageView iv_close;
    private Page currentPage;
    private AccountPage accountPage;
    private PasswordPage passwordPage;
    private PhonePage phonePage;
    private GiftPage giftPage;
    private IdentificationPage identificationPage;
    private RedBagPage redBagPage;

    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil2.getInstance().getLayoutIdByName("gamble_account"));
        mActivity = this;
        contentView = findViewById(ResourceUtil2.getInstance().getIdByName("gamble_center_view"));
        drawerLayout = findViewById(ResourceUtil2.getInstance().getIdByName("gamble_drawer_layout"));
        tv_title = findViewById(ResourceUtil2.getInstance().getIdByName("gamble_title"));
        btn_back = findViewById(ResourceUtil2.getInstance().getIdByName("gamble_back"));
        iv_close = findViewById(ResourceUtil2.getInstance().getIdByName("gamble_close"));
        btn_back.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        // The intent's red bag flag only decides which grid the account page builds first.
        // checkRedBagMode may rebuild the grid later from the server reply.
        accountPage = new AccountPage(this, getIntent().getBooleanExtra("IsRedBagMode", false));
        passwordPage = new PasswordPage(this);
        phonePage = new PhonePage(this);
        giftPage = new GiftPage(this);
        identificationPage = new IdentificationPage(this);
        redBagPage = new RedBagPage(this);

        WindowManager wm = this.getWindowManager();
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        // Sets the drawer to 90% of the display width. Multiplying before dividing keeps integer
        // precision: a 1080 px wide display gives 1080*18/20 = 972.
        ViewGroup.LayoutParams params = drawerLayout.getLayoutParams();
        params.width = point.x * 18 / 20;
        drawerLayout.setLayoutParams(params);

        // Both extras must be true. A red bag entry without ToRedBagPage still lands on the
        // account page.
        if (getIntent().getBooleanExtra("IsRedBagMode", false) &&
                getIntent().getBooleanExtra("ToRedBagPage", false)) {
            //红包模式，且要求直接打开红包页
            renewView(PAGE_REDBAG);

        } else {
            renewView(PAGE_ACCOUNT);
        }

    }

    /**
     * Each page's view is created once and reused, so it must be detached before being added
     * again, because addView rejects a child that already has a parent. An unknown viewType leaves
     * currentPage unchanged and re-adds that same page.
     */
    public void renewView(int viewType) {
        contentView.removeAllViews();
        switch (viewType) {
            case PAGE_ACCOUNT: {
                // Every visit to the account page starts both requests again, so returning from a
                // sub page refreshes the red bag state and the balance.
                accountPage.checkRedBagMode();
                accountPage.checkPlatformBalance();
                currentPage = accountPage;
                break;
            }
            case PAGE_PASSWORD: {
                currentPage = passwordPage;
                break;
            }
            case PAGE_PHONE: {
                currentPage = phonePage;
                break;
            }
            case PAGE_IDENTIFICATION: {
                currentPage = identificationPage;
                break;
            }
            case PAGE_GIFT: {
                currentPage = giftPage;
                break;
            }
            case PAGE_REDBAG: {
                currentPage = redBagPage;
                break;
            }
            default:
                break;
        }
        // onShow runs only after the view is attached and focused. GiftPage uses it to start
        // loading its list.
        contentView.addView(currentPage.getContent());
        currentPage.getContent().requestFocus();
        currentPage.onShow();
    }

    @Override
    public void onClick(View v) {
        // From a sub page, back returns to the account page. Only from the account page does it
        // close the activity, after first starting the asynchronous red bag check, whose reply
        // updates the global flag and float ball.
        if (v.getId() == btn_back.getId()) {
            if (currentPage instanceof AccountPage) {
                accountPage.checkRedBagMode();
                finish();
            } else {
                renewView(PAGE_ACCOUNT);
            }
        } else if (v.getId() == iv_close.getId()) {
            accountPage.checkRedBagMode();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The cooldowns are static and outlive this activity. Without the reset, a running
        // countdown would carry into the next opening of the screen; 60 is their starting value.
        super.onDestroy();
        //重置页面静态计时
        PasswordPage.coolDown = 60;
        PhonePage.coolDown = 60;
    }
}
