/*
 * Signs a user in through Google, Twitter or Facebook for one FragmentActivity, turns each
 * provider's result into a ThirdLoginBean for an OnLoginResult listener, and signs out of Google.
 * The constructor saves the app locale before any login, builds the Google API client and
 * initializes Twitter. The host activity must pass its onActivityResult calls to this object so
 * the Google result is read and the Twitter button and Facebook callback manager get theirs. Each
 * path that reaches the listener first calls checkLanguage to put back the saved locale. Google
 * logout connects first, then signs out, with retry counters driven by the connection callbacks.
 */
package mtp.peltevan.com.overseas.presenter.util;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.peltevan.presenter.model.overseas.ThirdLoginBean;
import com.peltevan.storage.MTCache;
import com.peltevan.storage.util.LogUtil;
import com.peltevan.utils.ResUtil;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.models.User;

import java.util.Arrays;
import java.util.Locale;

/**
 * Implements the Google connection callbacks only to drive logout; they do nothing unless isLogout
 * is set.
 */
public class OverSeasLoginUtil implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "GoogleLogin";
    /**
     * Request code that marks the Google sign-in result in onActivityResult; Twitter and Facebook
     * results reach their handlers whatever their code.
     */
    private static final int GOOGLE_SIGN_IN = 9001;

    /**
     * Null until the first Facebook login; it is created again on each login start, so
     * onActivityResult skips it before that.
     */
    private CallbackManager mCallbackManager;
    private FragmentActivity mActivity;
    private OnLoginResult mOnLoginResult;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Null until the first Twitter login, so earlier activity results are not passed to a button.
     */
    private TwitterLoginButton mLoginbutton;
    private LoginButton mFaceBookLogin;
    /**
     * Captured once at construction; checkLanguage always restores this value, not the language in
     * effect when login started.
     */
    private final Locale locale;

    /**
     * The locale must be read before any login runs, and mActivity must be set before the init
     * calls because both read string resources from it.
     */
    public OverSeasLoginUtil(FragmentActivity activity) {
        //目前为了谷歌登录后不更改语言，先保存好登录前的语言
        Resources resources = MTCache.getInstance().mApplicationContext.getResources();
        Configuration config = resources.getConfiguration(); //获取设置对象
        locale = config.locale; //取得当前语言
        LogUtil.log("登录前的语言->" + locale.toString());

        mActivity = activity;
        initGoogleApi();
        initTwitter();
    }

    public void setOnLoginResultListener(OnLoginResult resultCallBack) {
        // May stay null; then success paths build no bean and failures only show the toast.
        mOnLoginResult = resultCallBack;
    }

    public void startGoogleLogin() {
        // The result comes back to the activity, which must forward it to onActivityResult with
        // GOOGLE_SIGN_IN for it to be handled.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        mActivity.startActivityForResult(signInIntent, GOOGLE_SIGN_IN);
    }

    public void startTwitterLogin(TwitterLoginButton loginbutton) {
        checkTwitterLoginListener(loginbutton);
        // The simulated click starts the Twitter SDK flow with the callback set just before.
        loginbutton.performClick();
    }

    public void startFaceBookLogin(final LoginButton facebookLogin) {
        checkFacebookLoginListener(facebookLogin);
    }

    private void checkTwitterLoginListener(TwitterLoginButton loginbutton) {
        mLoginbutton = loginbutton;
        Callback<TwitterSession> callback = loginbutton.getCallback();
        // A button that already has a callback keeps it, so twitterCallback is only set on a
        // button without one.
        if (callback == null) {
            mLoginbutton.setCallback(twitterCallback);
        }
    }

    /**
     * Registers facebookCallBack on a fresh CallbackManager, then starts login with the
     * public_profile read permission; the result returns through onActivityResult to this manager.
     */
    private void checkFacebookLoginListener(LoginButton facebookLogin) {
        mCallbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(mCallbackManager, facebookCallBack);
        LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile"));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GOOGLE_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
        // The Twitter button and Facebook manager receive every activity result once they exist,
        // including the Google one.
        if (mLoginbutton != null) {
            mLoginbutton.onActivityResult(requestCode, resultCode, data);
        }
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            callBackGoogleLoginSuccessResult(result);
        } else {
            // The failure text is a string resource found by name through ResUtil.
            callBackLoginFailResult(mActivity.getResources().getString(ResUtil.getString("google_login_fail")));
        }
    }

    private void callBackGoogleLoginSuccessResult(GoogleSignInResult result) {
        if (mOnLoginResult != null) {
            GoogleSignInAccount acct = result.getSignInAccount();

            ThirdLoginBean bean = new ThirdLoginBean();

            bean.userId = acct.getId();
            bean.userNick = acct.getDisplayName();
            // The ID token is present because initGoogleApi requests it with server_client_id.
            bean.userToken = acct.getIdToken();

            // accounts without a profile photo have no photo URL
            if (acct.getPhotoUrl() != null) {
                MTCache.getInstance().mtUserInfo.setUserImage(acct.getPhotoUrl().toString());
            }

            // The locale is restored before the listener runs, so any text it loads uses the
            // pre-login language.
            checkLanguage();

            mOnLoginResult.googleLoginSuccess(bean);
        }
    }

    private void callBackTwitterLoginSuccessResult() {
        if (mOnLoginResult != null) {
            // Reads the session the Twitter SDK stored on the login that just succeeded.
            TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
            TwitterAuthToken authToken = session.getAuthToken();
            final ThirdLoginBean bean = new ThirdLoginBean();
            // Concatenation turns the numeric user id into a string, so 12345 becomes "12345".
            bean.userId = "" + session.getUserId();
            bean.userNick = session.getUserName();

            bean.userToken = authToken.token;
            bean.userSecret = authToken.secret;
            MTCache.getInstance().mtUserInfo.setTwitterSecret(authToken.secret);

            // The listener gets the bean only after this async account request returns, because
            // the profile image comes from it; if the request fails, the login is reported as
            // failed. The bean is final so the callback can use it.
            TwitterCore.getInstance().getApiClient(session).getAccountService().verifyCredentials(true, false, true).enqueue(new Callback<User>() {
                @Override
                public void success(Result<User> result) {
                    String userImage = result.data.profileImageUrlHttps;
                    MTCache.getInstance().mtUserInfo.setUserImage(userImage);
                    checkLanguage();

                    mOnLoginResult.twitterLoginSuccess(bean);
                }

                @Override
                public void failure(TwitterException exception) {
                    callBackLoginFailResult(exception.getMessage());
                }
            });
        }
    }

    private void callBackFaceBookLoginSuccessResult() {
        if (mOnLoginResult != null) {
            // the profile may not be loaded yet, so poll for it a few times
            currentCount = 0;
            // Counter reset gives each login three profile checks, at about 1, 2 and 3 seconds; a
            // fourth message at about 4 seconds reports fb_login_fail.
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    private int currentCount;

    /**
     * Built with no Looper argument, so it posts to the looper of the thread that creates this
     * object, which must therefore have one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (currentCount < 3) {
                currentCount++;
                Profile profile = Profile.getCurrentProfile();
                if (profile != null) {
                    ThirdLoginBean bean = new ThirdLoginBean();
                    bean.userId = profile.getId();
                    bean.userNick = profile.getName();

                    // Asks for a 300 by 300 picture; only its URI is cached, not the bean.
                    Uri pictureUri = profile.getProfilePictureUri(300, 300);

                    MTCache.getInstance().mtUserInfo.setUserImage(pictureUri.toString());
                    // The token comes from the current access token, not from the LoginResult
                    // passed to onSuccess.
                    bean.userToken = AccessToken.getCurrentAccessToken().getToken();
                    checkLanguage();
                    mOnLoginResult.facebookLoginSuccess(bean);
                } else {
                    handler.sendEmptyMessageDelayed(1, 1000);
                }
            } else {
                checkLanguage();
                mOnLoginResult.loginFail(mActivity.getResources().getString(ResUtil.getString("fb_login_fail")));
            }
        }
    };

    private void callBackLoginFailResult(String errorInfo) {
        // The toast shows whenever this runs, even with no listener set.
        Toast.makeText(mActivity, "cancel:" + errorInfo, Toast.LENGTH_SHORT).show();
        if (mOnLoginResult != null) {
            checkLanguage();
            mOnLoginResult.loginFail(errorInfo);
        }
    }

    //谷歌登录使用的Api
    private void initGoogleApi() {
        if (mGoogleApiClient == null) {
            String serverClientId = mActivity.getResources().getString(ResUtil.getString("server_client_id"));
            // Asks for email and an ID token for the server client id read from resources; the
            // token becomes bean.userToken.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(serverClientId)
                    .build();

            // The client is built but not connected here; only googleLogout connects it, since the
            // sign-in intent works without a connection.
            mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();


        }
    }

    /**
     * Runs on each construction, with consumer key and secret read from string resources and
     * debug-level SDK logging.
     */
    private void initTwitter() {
        TwitterConfig config = new TwitterConfig.Builder(mActivity)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig(mActivity.getResources().getString(ResUtil.getString("twitter_consumerkey")), mActivity.getResources().getString(ResUtil.getString("twitter_consumersecret"))))
                .build();
        Twitter.initialize(config);
    }

    private Callback<TwitterSession> twitterCallback = new Callback<TwitterSession>() {
        @Override
        public void success(Result<TwitterSession> result) {
            callBackTwitterLoginSuccessResult();
        }

        @Override
        public void failure(TwitterException exception) {
            callBackLoginFailResult(exception.getMessage());
        }
    };

    private FacebookCallback<LoginResult> facebookCallBack = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            callBackFaceBookLoginSuccessResult();
        }

        @Override
        public void onCancel() {
            callBackLoginFailResult(mActivity.getResources().getString(ResUtil.getString("fb_login_cancel")));
        }

        @Override
        public void onError(FacebookException error) {
            callBackLoginFailResult(mActivity.getResources().getString(ResUtil.getString("fb_login_fail")));
        }
    };


    /**
     * Public, so callers can also restore the saved locale outside the login paths.
     */
    public void checkLanguage() {

        // Null only if the configuration had no locale at construction; then nothing is restored.
        if (locale != null) {

            Resources resources = MTCache.getInstance().mApplicationContext.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration(); //获取设置对象
            Locale endLocale = config.locale; //取得当前语言

            LogUtil.log("登录后的语言->" + endLocale.toString());

            // Compares references, so a different Locale object that is equal in value is still
            // written back.
            if (locale != endLocale) {
                config.locale = locale;
                // Writes the saved locale into the application resources using the current display
                // metrics, so resources loaded after this use it.
                resources.updateConfiguration(config, dm);
                LogUtil.log("更改后的语言->" + config.locale.toString());
            }

        }
    }

    /**
     * logoutCount counts signOut attempts within one logout, and isLogout marks a logout in
     * progress for the connection callbacks.
     */
    int logoutCount = 0;
    boolean isLogout = false;

    /**
     * Runs in two phases. While isLogout is false, this call only starts connect(), and
     * onConnected then calls back in to sign out. Each failed signOut result calls this again,
     * with up to three signOut attempts per logout. A success or the end of the attempts resets
     * the flags and disconnects, so a later call connects again and onConnected signs out.
     */
    public void googleLogout() {
        if (!isLogout) {
            isLogout = true;
            logoutCount = 0;
            // Connection is async; onConnected continues the logout.
            mGoogleApiClient.connect();
        } else if (logoutCount < 3) {
            logoutCount++;
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                            LogUtil.log("logout=>" + status.toString());
                            if (status.isSuccess()) {
                                isLogout = false;
                                mGoogleApiClient.disconnect();
                                LogUtil.log("google logout success");
                            } else {
                                LogUtil.log("google logout fail");

                                // isLogout is still true here, so this call takes the signOut
                                // branch again until logoutCount reaches 3.
                                googleLogout();
                            }
                        }
                    });
        } else {
            logoutCount = 0;
            isLogout = false;
            mGoogleApiClient.disconnect();
        }

    }

    /**
     * Counts reconnect attempts during a logout; suspend and failure share it, and a successful
     * connect resets it.
     */
    int connectCount = 0;

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (isLogout) {
            connectCount = 0;
            // Each connection made while logging out goes straight to the signOut branch.
            googleLogout();

        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        if (isLogout) {
            // After three reconnects the counter resets but isLogout stays true, so a later
            // googleLogout call takes the signOut branch instead of connecting.
            if (connectCount < 3) {
                connectCount++;
                mGoogleApiClient.connect();
            } else {
                connectCount = 0;
            }
        }

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        if (isLogout) {
            // Same retry rule as onConnectionSuspended: at most three reconnects per run of
            // failures.
            if (connectCount < 3) {
                connectCount++;
                mGoogleApiClient.connect();
            } else {
                connectCount = 0;
            }
        }

    }

    /**
     * Success methods get the filled bean; loginFail gets a resource message or a Twitter
     * exception message.
     */
    public interface OnLoginResult {
        void googleLoginSuccess(ThirdLoginBean bean);

        void twitterLoginSuccess(ThirdLoginBean bean);

        void facebookLoginSuccess(ThirdLoginBean bean);

        void loginFail(String error);
    }
}
