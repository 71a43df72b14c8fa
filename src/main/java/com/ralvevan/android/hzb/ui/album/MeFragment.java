/*
 * Shows the signed-in user's profile screen: a header with name, icon, coin score and cash, above
 * a list of the user's own trend messages. onCreateView binds cached user data, starts a user info
 * request and loads up to 20 stored messages from the local database; further pages come from
 * TrendRequest through one callback per direction. The adapter observer is attached from onResume
 * to onPause so data changes update the empty and loading views, and a message-changed broadcast
 * receiver lives from onCreate to onDestroy.
 */
package com.ralvevan.android.hzb.ui.album;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.lib.task.SafeAsyncTask;
import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.account.AccountManager;
import com.ralvevan.android.hzb.database.EntityDao;
import com.ralvevan.android.hzb.database.MessageIdDao;
import com.ralvevan.android.hzb.entity.Message;
import com.ralvevan.android.hzb.entity.MessageIdMe;
import com.ralvevan.android.hzb.entity.User;
import com.ralvevan.android.hzb.error.ApiException;
import com.ralvevan.android.hzb.request.TrendRequest;
import com.ralvevan.android.hzb.request.UserInfoRequest;
import com.ralvevan.android.hzb.request.SimpleCallback;
import com.ralvevan.android.hzb.ui.adapter.ItemListAdapter;
import com.ralvevan.android.hzb.ui.adapter.MessageListAdapter;
import com.ralvevan.android.hzb.ui.widget.TitleBar;
import com.ralvevan.android.hzb.util.ChatBadgeManager;
import com.ralvevan.android.hzb.util.PushHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MeFragment extends BaseListFragment {

  /**
   * LoadMessagesTask skips binding when this is true; onCreateView resets it before starting that
   * task.
   */
  private boolean detached = false;

  /**
   * Non-null while a user info request is pending; package-visible so UserRequestCallback can
   * clear it on success, failure or cancel, letting requestCurrentUser start another.
   */
  UserInfoRequest userRequest;

  private TrendRequest trendRequest;

  private DataSetObserver dataObserver = new ListDataObserver(this);

  private SimpleCallback<User> userCallback = new UserRequestCallback(this);

  /**
   * One reusable callback per direction, so a response knows whether to append older messages or
   * replace the list.
   */
  private TrendCallback forwardLoader = new TrendCallback(LoadDirection.FORWARD);
  private TrendCallback backwardLoader = new TrendCallback(LoadDirection.BACKWARD);

  private ImageView icon;

  private TextView nameView;
  private TextView coinView;

  /**
   * Package-visible for AnimationEndListener, which rewrites the cash text and hides the
   * added-cash label after the fade.
   */
  TextView cashView;
  TextView addedCashView;

  private Animation cashAnimation;

  private View emptyContainer;
  private View emptyView, loadingView;

  private BroadcastReceiver messageReceiver = new MessageChangedReceiver(this);

  @Override
  protected ItemListAdapter provideAdapter() {
    return createAdapter();
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.fragment_me;
  }

  @Override
  protected int getHeaderCount() {
    return 1;
  }

  @Override
  protected View createHeaderView(int index) {
    View header = createThemeInflater().inflate(R.layout.me_teacher_header, null);
    View manageClasses = header.findViewById(R.id.me_manage_classes);
    header.findViewById(R.id.me_invite_teacher).setOnClickListener(new TeacherInviteClickListener
            (this));
    header.findViewById(R.id.me_contacts).setOnClickListener(new ContactsClickListener(this));
    header.findViewById(R.id.me_go_shopping).setOnClickListener(new ShoppingClickListener(this));
    manageClasses.setOnClickListener(new ManageClickListener(this));
    header.findViewById(R.id.grow_photo_folder).setOnClickListener(new
            PhotoFolderClickListener(this));
    header.findViewById(R.id.me_coin).setOnClickListener(new CoinClickListener(this));

    // Read later by updateEmptyState and loadTrends, so the header must be built before either
    // runs.
    emptyContainer = header.findViewById(R.id.view_blank_me_container);
    emptyView = header.findViewById(R.id.view_blank_me);
    loadingView = header.findViewById(R.id.loading_view);
    return header;
  }

  /**
   * The loading view is hidden on every call; the empty placeholder and its container show only
   * when the adapter has no items.
   */
  final void updateEmptyState() {
    loadingView.setVisibility(View.GONE);
    if (((MessageListAdapter) adapter).getCount() > 0) {
      emptyView.setVisibility(View.GONE);
      emptyContainer.setVisibility(View.GONE);
    } else {
      emptyView.setVisibility(View.VISIBLE);
      emptyContainer.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registered here and unregistered in onDestroy so the receiver spans the whole fragment
    // lifetime, including times without a view.
    registerMessageReceiver();
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  private void registerMessageReceiver() {
    IntentFilter filter = new IntentFilter();
    filter.addAction("hzb.message.action.changed");
    getBaseActivity().registerReceiver(messageReceiver, filter);
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    getBaseActivity().unregisterReceiver(messageReceiver);
  }

  @Override
  public void onResume() {
    // The observer is added here and removed in onPause; registering the same observer twice
    // throws IllegalStateException, so the two calls must stay paired.
    super.onResume();
    ((MessageListAdapter) adapter).registerDataSetObserver(dataObserver);
  }

  @Override
  public void onPause() {
    super.onPause();
    // trendRequest stays non-null after cancelling, but loadTrends treats a cancelled request as
    // free.
    if (trendRequest != null && !trendRequest.isCancelled()) {
      trendRequest.cancel();
    }
    ((MessageListAdapter) adapter).unregisterDataSetObserver(dataObserver);
  }

  @Override
  protected PullToRefreshListView findListView(View content) {
    PullToRefreshListView listView = (PullToRefreshListView) content.findViewById(R.id.my_message_list);
    // Only the pull-up gesture at the list end is enabled, so onPullUpToRefresh is the gesture
    // that fires and loads older messages.
    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    return listView;
  }

  protected MessageListAdapter createAdapter() {
    return new MessageListAdapter(getBaseActivity());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View content = super.onCreateView(inflater, container, savedInstanceState);

    TitleBar titleBar = (TitleBar) content.findViewById(R.id.title_bar);
    titleBar.setTitleBarOnClickListener(new MeTitleBarClickListener(this));

    View userInfoView = content.findViewById(R.id.me_enter_profile);
    userInfoView.setOnClickListener(new ProfileClickListener(this));

    icon = (ImageView) content.findViewById(R.id.my_icon);

    nameView = (TextView) content.findViewById(R.id.my_name);
    coinView = (TextView) content.findViewById(R.id.my_coin);
    cashView = (TextView) content.findViewById(R.id.my_cash);
    addedCashView = (TextView) content.findViewById(R.id.added_cash);

    // The added-cash label is optional in the layout; the animation is loaded only when it exists,
    // and bindUserInfo applies the same null check.
    if (addedCashView != null) {
      cashAnimation = AnimationUtils.loadAnimation(getHostContext(), R.anim.cash_fading_out);
    }

    // Binds cached data without cash first; the fresh user's callback rebinds with cash and the
    // added-cash animation.
    bindUserInfo(false);
    requestCurrentUser();

    detached = false;
    new LoadMessagesTask().execute();

    return content;
  }

  @Override
  public void onShow() {
    super.onShow();
  }

  /**
   * With displayCash, the cash view shows the total minus ChatBadgeManager's pending amount, and
   * the added-cash label shows that amount while fading; AnimationEndListener then writes the full
   * total. Example: cash 12.50 with 2.00 pending shows ￥10.50 and +2.00, then ￥12.50. Cash is set
   * here only when the class string is non-empty.
   */
  void bindUserInfo(boolean displayCash) {
    User user = AccountManager.getCurrentAccountUser();
    nameView.setText(user.getName());
    if (user.icon != null) {
      user.icon.displayThumbnail(((MessageListAdapter) adapter).getUserIconImageLoader(), icon);
    }

    if (!TextUtils.isEmpty(user.getKlassString())) {
      coinView.setVisibility(View.VISIBLE);
      coinView.setText(String.format("好评值:%d", user.coin));

      if (displayCash) {
        cashView.setText(
                String.format("￥%.2f", user.cash - ChatBadgeManager.getInstance().getCash()));
      }
    } else {
      coinView.setVisibility(View.GONE);
    }

    if (addedCashView != null) {
      if (displayCash && (ChatBadgeManager.getInstance().getCash() > 0)) {
        addedCashView.setText(String.format("+%.2f", ChatBadgeManager.getInstance().getCash()));
        cashAnimation.setAnimationListener(new AnimationEndListener(this));
        addedCashView.startAnimation(cashAnimation);
        addedCashView.setVisibility(View.VISIBLE);
      } else {
        addedCashView.setVisibility(View.GONE);
      }
    }
  }

  private boolean isUserRequestRunning() {
    return userRequest != null && !userRequest.isCancelled();
  }

  private void requestCurrentUser() {
    if (!isUserRequestRunning()) {
      userRequest = new UserInfoRequest(AccountManager.getCurrentAccountId(),
              userCallback);
      userRequest.execute();
    }
  }

  @Override
  protected void resetTrendRequest() {
    trendRequest = null;
  }

  /**
   * Only one page request runs at a time; a call while one is pending just calls onLoadFinished.
   * BACKWARD on a non-empty list asks for messages before the oldest id; any other case, including
   * BACKWARD on an empty list, loads from since -1 with the forward callback and shows the loading
   * view when nothing is listed.
   */
  @Override
  protected synchronized void loadTrends(LoadDirection direction) {
    if ((trendRequest == null || trendRequest.isCancelled())) {
      long since = -1L;
      TrendCallback loader;
      if (direction != LoadDirection.FORWARD && ((MessageListAdapter) adapter).getCount() > 0) {
        since = ((MessageListAdapter) adapter).getOldestId();
        loader = backwardLoader;
      } else {
        loader = forwardLoader;
        if (((MessageListAdapter) adapter).getCount() <= 0) {
          loadingView.setVisibility(View.VISIBLE);
          emptyView.setVisibility(View.GONE);
        }
      }
      trendRequest = TrendRequest.createMyTrendRequest(since, 0, loader);
      trendRequest.execute();
    } else {
      onLoadFinished();
    }
  }

  @Override
  public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    loadTrends(LoadDirection.FORWARD);
  }

  @Override
  public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    loadTrends(LoadDirection.BACKWARD);
  }

  @Override
  public boolean onPushReceived(PushHelper.PushMessage message) {
    // Type 5 pushes trigger a user info refresh; the base result, false, is still returned, so the
    // push counts as unhandled.
    if (message.type == 5) {
      requestCurrentUser();
    }
    return super.onPushReceived(message);
  }

  private class TrendCallback extends SimpleCallback<List<Message>> {

    private LoadDirection direction;

    public TrendCallback(LoadDirection direction) {
      this.direction = direction;
    }

    @Override
    public void onSuccess(List<Message> messages) {
      onLoadFinished();
      Collections.sort(messages);
      if (direction != LoadDirection.FORWARD && ((MessageListAdapter) adapter).getCount() > 0) {
        ((MessageListAdapter) adapter).appendItems(messages);
      } else {
        ((MessageListAdapter) adapter).setItems(messages);
      }
      ((MessageListAdapter) adapter).notifyDataSetChanged();
    }

    @Override
    public void onFailure(int requestId, ApiException exception, String message) {
      onLoadFinished();
      handleException(requestId, exception);
    }

    @Override
    public void onCancelled() {
      onLoadFinished();
    }
  }

  private class LoadMessagesTask extends SafeAsyncTask<Void, Void, List<Message>> {

    @Override
    protected List<Message> runInBackground(Void... params) {
      // Reads at most 20 stored ids for the user's own list and loads each message entity by id.
      List<Long> ids = MessageIdDao.getMyIds(MessageIdMe.class, 20);
      List<Message> messages = new ArrayList<Message>();
      for (long id : ids) {
        messages.add(EntityDao.getEntityById(Message.class, id));
      }
      return messages;
    }

    @Override
    protected void onFinished(List<Message> messages) {
      // Unless marked detached, the cached messages replace the adapter contents; a later network
      // page may replace them again.
      if (!detached) {
        Collections.sort(messages);
        ((MessageListAdapter) adapter).setItems(messages);
        ((MessageListAdapter) adapter).notifyDataSetChanged();
      }
    }

  }

}
