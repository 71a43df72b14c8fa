/*
 * One bar of the ranking chart. It inflates its own layout and, in bindRanking, fills it from a
 * ranking item. It looks up the user by id and shows the avatar, name and coin count, with the
 * text size chosen by the number of digits. It marks the current user with a medal and rank one
 * with a cup, chooses backgrounds, and scales the bar height linearly between the smallest and
 * largest coin values it is given.
 */
package com.ralvevan.android.hzb.ui.widget.ranking;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.database.UserDao;
import com.ralvevan.android.hzb.entity.TeacherRanking;
import com.ralvevan.android.hzb.entity.User;
import com.ralvevan.android.hzb.image.ImageLoader;
import com.ralvevan.android.hzb.ui.ActivityCallback;

public class RankingBarView extends RelativeLayout implements ActivityCallback{

    private static final int MAX_HEIGHT_DP = 160;
    private static final int MIN_HEIGHT_DP = 50;

    private ImageView userIcon;
    private TextView userName;
    private TextView userCoin;
    private View medalView;
    private View cupView;
    private RelativeLayout rankingBar;
    private TextView rankingText;

    /**
     * Stored at the end of bindRanking for ProfileClickListener. It is null until the first
     * successful bind.
     */
    User user;

    private int maxBarHeight;
    private int minBarHeight;

    public RankingBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View layout = LayoutInflater.from(context).inflate(R.layout.view_ranking_bar, this, true);

        userIcon = (ImageView)layout.findViewById(R.id.user_icon);
        userName = (TextView)layout.findViewById(R.id.user_name);
        userCoin = (TextView)layout.findViewById(R.id.user_coin);
        medalView = layout.findViewById(R.id.user_medal);
        cupView = layout.findViewById(R.id.user_cup);
        rankingBar = (RelativeLayout)layout.findViewById(R.id.ranking_bar);
        rankingText = (TextView)layout.findViewById(R.id.user_ranking);

        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        // Heights are fixed in dp and converted to pixels. At density 2.0 they come to 320 px and
        // 100 px.
        maxBarHeight = (int)(MAX_HEIGHT_DP * metrics.density);
        minBarHeight = (int)(MIN_HEIGHT_DP * metrics.density);

        userIcon.setOnClickListener(new ProfileClickListener(this));
    }

    public void bindRanking(ImageLoader imageLoader, User curUser, TeacherRanking.Item item,
                            int maxCoin, int minCoin) {

        // If the user is not found, the view keeps whatever it showed before and user is left
        // unchanged.
        User user = UserDao.getUserById(item.userId);
        if (user == null) {
            return;
        }

        // 如果存在头像，显示头像
        if (user.icon != null ) {
            user.icon.displayThumbnail(imageLoader, userIcon);
        } else {
            userIcon.setImageResource(R.drawable.ic_default_user_icon);
        }

        // 设置用户名
        userName.setText(user.getDisplayName());

        // 设置学币数字
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        String coinStr = String.valueOf(item.coin);
        // The coin text shrinks as the digit count grows. Four digits such as 1234 use the small
        // size, five use the minimum size, and any other length uses the secondary size.
        if (coinStr.length() == 4 ){
            float size = getResources().getDimension(R.dimen.hzb_text_small);
            // getDimension returns pixels. Dividing by density gives the value in dp, which
            // setTextSize(float) reads as sp.
            userCoin.setTextSize(size/metrics.density);
        } else if (coinStr.length() == 5){
            float size = getResources().getDimension(R.dimen.hzb_text_min);
            userCoin.setTextSize(size/metrics.density);
        } else {
            float size = getResources().getDimension(R.dimen.hzb_text_secondary);
            userCoin.setTextSize(size/metrics.density);
        }
        userCoin.setText(coinStr);

        // 如果是当前用户，显示奖牌
        if (curUser.equals(user)) {
            medalView.setVisibility(View.VISIBLE);
        } else {
            medalView.setVisibility(View.GONE);
        }

        // 如果是排名第一，显示奖杯
        if (item.ranking == 1) {
            cupView.setVisibility(View.VISIBLE);
        } else {
            cupView.setVisibility(View.GONE);
        }

        // 显示排名
        rankingText.setText(String.valueOf(item.ranking));

        //根据排名设置排名条与排名数字的背景
        if (curUser.equals(user)){
            rankingBar.setBackgroundResource(R.drawable.ranking_me_bg);
            rankingText.setBackgroundResource(R.drawable.ranking_me_bg);
        } else if(item.ranking == 1){
            rankingBar.setBackgroundResource(R.drawable.ranking_number_one_bg);
            rankingText.setBackgroundResource(R.drawable.ranking_others_bg);
        } else {
            rankingBar.setBackgroundResource(R.drawable.ranking_others_bg);
            rankingText.setBackgroundResource(R.drawable.ranking_others_bg);
        }

        // When every coin value is equal, the divisor becomes 1 and the numerator is 0, so the bar
        // gets the minimum height instead of dividing by zero.
        int deltaCoin = maxCoin - minCoin;
        if (deltaCoin == 0) {
            deltaCoin = 1;
        }
        
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rankingBar.getLayoutParams();
        
        // 将学币在[minCoin, maxCoin]区间内线性映射到[minBarHeight, maxBarHeight]
        params.height = (int) ((maxBarHeight - minBarHeight) * (item.coin - minCoin) * 1.0 / deltaCoin) + minBarHeight;
        
        rankingBar.setLayoutParams(params);

        this.user = user;
    }
}
