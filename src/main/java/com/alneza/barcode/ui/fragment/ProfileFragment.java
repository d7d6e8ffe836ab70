/*
 * Renders a profile tab: a header card that reflects login and VIP membership, a login and a
 * membership button, and a list of menu rows that open other screens, share the app or show
 * placeholder toasts. Setup runs in onViewCreated in a fixed order: services and result launchers
 * first, then view lookup, header padding and click listeners, each relying on fields set by the
 * earlier steps. Each onResume and each successful login rebuilds the header from the token
 * session and the "login_profile" preferences. The member status manager is then asked for VIP
 * details, and its callback repaints the VIP area on the UI thread. Taps play a short scale
 * animation and run their action when it ends.
 */
package com.alneza.barcode.ui.fragment;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import member.MemberStatusManager;

import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;
import com.alneza.barcode.R;
import com.alneza.barcode.feedback.ui.FeedbackActivity;
import com.alneza.barcode.ui.activity.AboutUsActivity;
import com.alneza.barcode.ui.activity.HistoryActivity;
import com.alneza.barcode.ui.activity.LoginActivity;
import com.alneza.barcode.ui.activity.MemberCenterActivity;
import com.alneza.barcode.ui.activity.SettingsActivity;
import com.alneza.barcode.ui.activity.UserProfileActivity;
import com.alneza.barcode.vip.model.MemberStatusVO;

import token.TokenManager;

import com.bumptech.glide.request.RequestOptions;

/**
 * 我的Fragment
 * 用户个人中心和功能列表
 */
public class ProfileFragment extends Fragment {
    
    /**
     * Session consulted for every logged-in check; left null when initServices ran without a
     * context, and every check then treats the user as logged out.
     */
    private TokenManager userSession;
    /**
     * Preferences holding the cached nickname, user number and avatar path shown on the header
     * while logged in.
     */
    private SharedPreferences prefs;
    /**
     * Launches the login screen so that an OK result refreshes the header and membership; null if
     * initServices bailed out, in which case launchLogin falls back to a plain startActivity
     * without any callback.
     */
    private ActivityResultLauncher<Intent> loginLauncher;
    /**
     * Launches the member center so that an OK result refreshes only the membership area.
     */
    private ActivityResultLauncher<Intent> memberLauncher;
    /**
     * Source of VIP details; its callback may arrive after the fragment has detached, which the
     * callbacks guard against.
     */
    private MemberStatusManager memberStatusManager;
    
    // 顶部卡片
    private MaterialCardView userCard;
    private ImageView avatarView;
    private TextView nicknameView;
    private TextView vipBadge;
    private TextView userNumberView;
    
    // VIP 信息
    private LinearLayout vipContainer;
    private TextView planNameView;
    private TextView expiryView;
    private TextView hintView;
    
    // 登录/会员按钮
    private com.google.android.material.button.MaterialButton loginButton;
    private com.google.android.material.button.MaterialButton memberButton;
    
    // 菜单项
    private View historyItem;
    private View favoritesItem;
    private View widgetsItem;
    private View shareItem;
    private View familyItem;
    private View settingsItem;
    private View feedbackItem;
    private View aboutItem;

    // 顶部布局，按状态栏高度设置上内边距
    private LinearLayout headerLayout; 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: bindClickListeners reads userSession and the launchers through the
        // actions it wires, and bindViews must run before adjustTopPadding so headerLayout is set.
        super.onViewCreated(view, savedInstanceState);
        
        initServices();
        bindViews(view);
        adjustTopPadding();
        bindClickListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When logged in this sends one status request; refreshUserState then reaches
        // showLoggedInState, which sends another, and whichever answers last decides the VIP area.
        if (userSession != null && userSession.isLoggedIn()) {
            refreshMemberStatus();
        }
        refreshUserState();
    }

    // --- 动画辅助方法 ---

    private void animateShrinkThen(View v, Runnable action) {
        // Shrinks to 92% in 100 ms, then restoreScale grows back over another 100 ms, so the
        // action runs about 200 ms after the tap. ViewPropertyAnimator runs an end action only
        // when the animation ends normally, so a cancelled animation skips the action.
        v.animate()
            .scaleX(0.92f)
            .scaleY(0.92f)
            .setDuration(100)
            .setInterpolator(new DecelerateInterpolator())
            .withEndAction(() -> restoreScale(v, action))
            .start();
    }

    /**
     * Same two-step press as animateShrinkThen but shallower (95%), used for menu rows.
     */
    private void animateTapThen(View v, Runnable action) {
        v.animate()
            .scaleX(0.95f)
            .scaleY(0.95f)
            .setDuration(100)
            .setInterpolator(new DecelerateInterpolator())
            .withEndAction(() -> restoreScaleAfterTap(v, action))
            .start();
    }

    private static void restoreScale(View v, Runnable action) {
        v.animate()
            .scaleX(1.0f)
            .scaleY(1.0f)
            .setDuration(100)
            .setInterpolator(new DecelerateInterpolator())
            .withEndAction(action)
            .start();
    }

    private static void restoreScaleAfterTap(View v, Runnable action) {
        v.animate()
            .scaleX(1.0f)
            .scaleY(1.0f)
            .setDuration(100)
            .setInterpolator(new DecelerateInterpolator())
            .withEndAction(action)
            .start();
    }

    // --- 顶部高度 / 状态栏辅助方法 ---

    private int getStatusBarHeight() {
        // Without an activity getResources would throw, so 0 is returned and adjustTopPadding
        // leaves the padding alone.
        if (getActivity() == null) return 0;

        int result = 0;
        // Looks up the platform dimension by name; an id of 0 means it is absent and the 24dp
        // fallback below applies.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }

        if (result == 0) {
            // fallback 24dp
            result = (int) (24 * getResources().getDisplayMetrics().density);
        }

        return result;
    }

    private void adjustTopPadding() {
        // 仅当有 Activity 上下文时才尝试调整
        if (getActivity() == null) return;

        int statusBarHeight = getStatusBarHeight();
        if (statusBarHeight > 0 && headerLayout != null) {
            // Only the top padding is replaced; left, right and bottom keep their layout values,
            // so the header content sits below the status bar.
            headerLayout.setPadding(
                    headerLayout.getPaddingLeft(),
                    statusBarHeight,
                    headerLayout.getPaddingRight(),
                    headerLayout.getPaddingBottom()
            );
        }
    }

    // --- Activity 结果回调 ---

    private void onLoginResult(ActivityResult result) {
        // Any non-OK result, such as backing out of login, leaves the header as it was.
        if (result.getResultCode() == Activity.RESULT_OK) {
            // refreshUserState already requests membership through showLoggedInState, so a
            // successful login sends two status requests.
            refreshUserState();
            refreshMemberStatus();
        }
    }

    private void onMemberResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            refreshMemberStatus();
        }
    }

    // --- 初始化方法 ---

    private void initServices() {
        // Without a context every field stays null, and the null checks elsewhere make the tab
        // behave as logged out.
        if (getContext() == null) return;
        
        userSession = TokenManager.getInstance(getContext());
        prefs = getContext().getSharedPreferences("login_profile", Context.MODE_PRIVATE);
        memberStatusManager = new MemberStatusManager(getContext());

        // Registration happens in onViewCreated, before the fragment reaches STARTED, which the
        // Activity Result API requires.
        loginLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onLoginResult);

        memberLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onMemberResult);
    }

    private void bindViews(View view) {
        // 根布局/顶部布局
        headerLayout = view.findViewById(R.id.yc);
        
        // 主要视图绑定
        userCard = view.findViewById(R.id.wc);
        avatarView = view.findViewById(R.id.g);
        vipBadge = view.findViewById(R.id.Oc);
        nicknameView = view.findViewById(R.id.zc);
        vipContainer = view.findViewById(R.id.Rc);
        planNameView = view.findViewById(R.id.Qc);
        expiryView = view.findViewById(R.id.Pc);
        hintView = view.findViewById(R.id.U6);
        loginButton = view.findViewById(R.id.W0);
        userNumberView = view.findViewById(R.id.xc);
        memberButton = view.findViewById(R.id.L0);
        
        // 菜单项绑定
        historyItem = view.findViewById(R.id.a7);
        favoritesItem = view.findViewById(R.id.Y6);
        widgetsItem = view.findViewById(R.id.f7);
        shareItem = view.findViewById(R.id.d7);
        familyItem = view.findViewById(R.id.X6);
        settingsItem = view.findViewById(R.id.c7);
        feedbackItem = view.findViewById(R.id.Z6);
        aboutItem = view.findViewById(R.id.V6);
        
        // Each row is an included layout; setMenuItem fills its icon and title, and only the
        // family row shows its badge.
        setMenuItem(historyItem, R.drawable.x, "历史/收藏");
        setMenuItem(favoritesItem, R.drawable.L, "收藏");
        setMenuItem(widgetsItem, R.drawable.N, "小组件");
        setMenuItem(shareItem, R.drawable.K, "分享 App");
        setMenuItemWithBadge(familyItem, R.drawable.p, "家族 App", true);
        setMenuItem(settingsItem, R.drawable.J, "设置");
        setMenuItem(feedbackItem, R.drawable.v, "意见反馈/功能建议");
        setMenuItem(aboutItem, R.drawable.h, "关于我们");
    }

    private void bindClickListeners() {
        // Login state is read at tap time rather than bind time, so a login or logout done
        // elsewhere is honored without rebinding.
        userCard.setOnClickListener(v -> {
            boolean isLoggedIn = userSession != null && userSession.isLoggedIn();
            if (!isLoggedIn) {
                animateShrinkThen(v, this::requireLogin);
            } else {
                animateShrinkThen(v, this::openUserProfile);
            }
        });
        
        // Only memberButton and aboutItem are null-checked; the other views are dereferenced
        // directly, so the layout must contain them.
        feedbackItem.setOnClickListener(v -> animateTapThen(v, this::openFeedback));
        loginButton.setOnClickListener(v -> animateShrinkThen(v, this::launchLogin));
        
        if (memberButton != null) {
            memberButton.setOnClickListener(v -> animateShrinkThen(v, this::openMemberCenter));
        }
        
        historyItem.setOnClickListener(v -> animateTapThen(v, this::openHistory));
        favoritesItem.setOnClickListener(v -> animateTapThen(v, this::showFavoritesComingSoon));
        widgetsItem.setOnClickListener(v -> animateTapThen(v, this::showWidgetsComingSoon));
        shareItem.setOnClickListener(v -> animateTapThen(v, this::shareApp));
        familyItem.setOnClickListener(v -> animateTapThen(v, this::showFamilyComingSoon));
        
        if (aboutItem != null) {
            aboutItem.setOnClickListener(v -> animateTapThen(v, this::openAbout));
        }
        settingsItem.setOnClickListener(v -> animateTapThen(v, this::openSettings));
    }
    
    // --- 点击后处理方法 ---

    private void openFeedback() {
        startActivity(new Intent(getActivity(), FeedbackActivity.class));
    }
    
    private void openUserProfile() {
        startActivity(new Intent(getActivity(), UserProfileActivity.class));
    }
    /**
     * Tapping the card while logged out goes through the same launcher path as the login button,
     * so success still refreshes the header.
     */
    private void requireLogin() {
        launchLogin();
    }
    
    private void openSettings() {
        startActivity(new Intent(getActivity(), SettingsActivity.class));
    }
    
    private void openHistory() {
        startActivity(new Intent(getActivity(), HistoryActivity.class));
    }
    
    private void openAbout() {
        startActivity(new Intent(getActivity(), AboutUsActivity.class));
    }
    
    private void showFavoritesComingSoon() {
        Toast.makeText(getActivity(), "收藏功能即将推出", Toast.LENGTH_SHORT).show();
    }
    
    private void showWidgetsComingSoon() {
        Toast.makeText(getActivity(), "小组件功能即将推出", Toast.LENGTH_SHORT).show();
    }
    
    private void shareApp() {
        startShareIntent();
    }
    
    private void showFamilyComingSoon() {
        Toast.makeText(getActivity(), "家族App功能即将推出", Toast.LENGTH_SHORT).show();
    }
    
    // --- 登录和数据加载 ---

    private void launchLogin() {
        // Needed because the Intent is built from the activity; a detached fragment ignores the
        // tap.
        if (getActivity() == null) return;
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        if (loginLauncher != null) {
            loginLauncher.launch(intent);
        } else {
            startActivity(intent);
        }
    }

    private void loadAvatar(String avatarUrl) {
        if (avatarView == null || getContext() == null) return;
        
        // Placeholder and error share the default drawable, and circleCrop applies to it too, so a
        // failed or missing avatar looks the same as the loading state.
        RequestOptions requestOptions = new RequestOptions()
            .placeholder(R.drawable.D)
            .error(R.drawable.D)
            .diskCacheStrategy(DiskCacheStrategy.ALL) 
            .circleCrop();
        
        // An empty or null path still goes through Glide so the default is cropped the same way
        // and any earlier request on the view is replaced.
        if (avatarUrl != null && !avatarUrl.isEmpty()) {
            String fullAvatarUrl = resolveAvatarUrl(avatarUrl);
            
            Glide.with(this)
                .load(fullAvatarUrl)
                .apply(requestOptions)
                .into(avatarView);
        } else {
            Glide.with(this)
                .load(R.drawable.D)
                .apply(requestOptions)
                .into(avatarView);
        }
    }
    
    /**
     * Absolute URLs pass through, except plain http URLs on any of the three listed avatar hosts,
     * which are upgraded to https. Relative paths get a leading slash and the fixed base prefixed,
     * so "uploads/a.png" and "/uploads/a.png" both become the base followed by "/uploads/a.png".
     */
    private String resolveAvatarUrl(String avatarUrl) {
        if (avatarUrl == null || avatarUrl.isEmpty()) {
            return avatarUrl;
        }
        
        if (avatarUrl.startsWith("http://") || avatarUrl.startsWith("https://")) {
            if (avatarUrl.startsWith("http://") && 
                (avatarUrl.contains("qlogo.cn") || avatarUrl.contains("thirdqq.qlogo.cn") || avatarUrl.contains("wx.qlogo.cn"))) {
                return avatarUrl.replace("http://", "https://");
            }
            return avatarUrl;
        }
        
        String baseUrl = "http://avatar-host.example";
        // Trims a trailing slash so joining with a path that starts with "/" never yields a double
        // slash.
        if (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        if (!avatarUrl.startsWith("/")) {
            avatarUrl = "/" + avatarUrl;
        }
        
        return baseUrl + avatarUrl;
    }
    
    private void openMemberCenter() {
        if (getActivity() == null) return;
        
        boolean isLoggedIn = userSession != null && userSession.isLoggedIn();
        // Login is started and the toast explains why; the member center itself is not opened,
        // even after the login succeeds.
        if (!isLoggedIn) {
            launchLogin();
            Toast.makeText(getActivity(), "登录后可开通会员", Toast.LENGTH_SHORT).show();
            return;
        }
        
        Intent intent = new Intent(getActivity(), MemberCenterActivity.class);
        // Only an OK result from the member center triggers a refresh, for example after a
        // purchase.
        if (memberLauncher != null) {
            memberLauncher.launch(intent);
        } else {
            startActivity(intent);
        }
    }

    private void refreshMemberStatus() {
        boolean isLoggedIn = userSession != null && userSession.isLoggedIn();
        // Guards both the logged-out case and the case where initServices returned early.
        if (!isLoggedIn || memberStatusManager == null) {
            return;
        }
        
        memberStatusManager.getMemberStatus(new MemberStatusManager.MemberStatusCallback() {
            @Override
            public void onSuccess(MemberStatusVO memberStatus) {
                // The result is dropped if the fragment has detached; otherwise it is posted to
                // the UI thread because it touches views.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(() -> showMemberStatus(memberStatus));
            }

            @Override
            public void onFailure(String errorMsg) {
                if (getActivity() == null) return;
                // Any failure shows the regular-user state rather than an error, so a failing
                // request hides VIP details.
                getActivity().runOnUiThread(() -> showNormalUserState());
            }
        });
    }
    
    // --- 状态更新方法 ---

    private void showLoggedInState() {
        // The VIP area is not touched here; refreshMemberStatus below fills it when its callback
        // arrives.
        if (loginButton != null) loginButton.setVisibility(View.GONE);
        // Missing keys fall back to an empty number, a placeholder nickname and an empty avatar
        // path, which loadAvatar turns into the default image.
        String userNumber = prefs != null ? prefs.getString("user_number", "") : "";
        String nickname = prefs != null ? prefs.getString("nickname", "未命名用户") : "未命名用户";
        String avatarUrl = prefs != null ? prefs.getString("avatar", "") : "";
        
        if (nicknameView != null) nicknameView.setText(nickname);
        // The user number is hidden in both states even though it is read above.
        if (userNumberView != null) userNumberView.setVisibility(View.GONE);
        loadAvatar(avatarUrl);
        refreshMemberStatus();
    }

    /**
     * Resets every VIP-related view so nothing from a previous logged-in session stays visible.
     */
    private void showLoggedOutState() {
        if (loginButton != null) {
            loginButton.setVisibility(View.VISIBLE);
            loginButton.setText("登录");
        }
        if (hintView != null) {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText("登录后享受更多功能");
        }
        if (nicknameView != null) nicknameView.setText("点击登录");
        if (userNumberView != null) userNumberView.setVisibility(View.GONE);
        if (vipContainer != null) vipContainer.setVisibility(View.GONE);
        if (vipBadge != null) vipBadge.setVisibility(View.GONE);
        if (expiryView != null) expiryView.setVisibility(View.GONE);
        
        loadAvatar("");
    }
    
    private void showNormalUserState() {
        // The container stays visible with a plain label and a VIP prompt instead of being hidden
        // as in the logged-out state.
        if (vipContainer != null) vipContainer.setVisibility(View.VISIBLE);
        if (planNameView != null) planNameView.setText("普通用户");
        if (vipBadge != null) vipBadge.setVisibility(View.GONE);
        if (expiryView != null) expiryView.setVisibility(View.GONE);
        if (hintView != null) {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText("开通 VIP 解锁更多功能");
        }
    }

    private void refreshUserState() {
        boolean isLoggedIn = userSession != null && userSession.isLoggedIn();
        if (!isLoggedIn) {
            showLoggedOutState();
        } else {
            showLoggedInState();
        }
    }
    
    /**
     * A null status or a null isVip flag both count as non-VIP.
     */
    private void showMemberStatus(MemberStatusVO memberStatus) {
        if (memberStatus == null) {
            showNormalUserState();
            return;
        }
        
        boolean isVip = memberStatus.getIsVip() != null && memberStatus.getIsVip();
        
        if (isVip) {
            if (vipContainer != null) vipContainer.setVisibility(View.VISIBLE);
            
            if (planNameView != null) {
                // An empty or missing plan name falls back to a generic VIP label.
                String planName = memberStatus.getPlanName() != null && !memberStatus.getPlanName().isEmpty() 
                    ? memberStatus.getPlanName() 
                    : "VIP会员";
                planNameView.setText(planName);
            }
            
            if (vipBadge != null) vipBadge.setVisibility(View.VISIBLE);
            
            if (expiryView != null) {
                // Expiry text is chosen in priority order: permanent, then end time as yyyy-MM-dd
                // in the default locale, then remaining days if above zero. For example,
                // isPermanent null with an end time set shows the date, while remaining days of 0
                // and no end time hides the line.
                if (memberStatus.getIsPermanent() != null && memberStatus.getIsPermanent()) {
                    expiryView.setVisibility(View.VISIBLE);
                    expiryView.setText("永久会员");
                } else if (memberStatus.getEndTime() != null) {
                    expiryView.setVisibility(View.VISIBLE);
                    java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault());
                    expiryView.setText("到期时间：" + sdf.format(memberStatus.getEndTime()));
                } else if (memberStatus.getRemainingDays() != null && memberStatus.getRemainingDays() > 0) {
                    expiryView.setVisibility(View.VISIBLE);
                    expiryView.setText("剩余天数：" + memberStatus.getRemainingDays() + "天");
                } else {
                    expiryView.setVisibility(View.GONE);
                }
            }
            
            if (hintView != null) hintView.setVisibility(View.GONE);
        } else {
            showNormalUserState();
        }
    }
    
    // --- 菜单项设置方法 ---
    
    private void setMenuItem(View menuItem, int iconRes, String title) {
        setMenuItemWithBadge(menuItem, iconRes, title, false);
    }
    
    private void setMenuItemWithBadge(View menuItem, int iconRes, String title, boolean showBadge) {
        if (menuItem == null) return;
        
        // Child ids are looked up within the row, so the same ids can repeat in every included
        // row.
        ImageView iconView = menuItem.findViewById(R.id.b7);
        TextView titleView = menuItem.findViewById(R.id.e7);
        TextView badgeView = menuItem.findViewById(R.id.W6);
        
        if (iconView != null) {
            iconView.setImageResource(iconRes);
        }
        
        if (titleView != null) {
            titleView.setText(title);
        }
        
        if (badgeView != null) {
            badgeView.setVisibility(showBadge ? View.VISIBLE : View.GONE);
        }
    }

    private void startShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "推荐应用");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "推荐一款好用的条码生成应用：" + "条形码生成助手");
        // Wrapping in a chooser shows the share-target picker each time instead of reusing a
        // default app.
        startActivity(Intent.createChooser(shareIntent, "分享到"));
    }
}
