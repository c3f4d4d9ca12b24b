/*
 * Base for setup screens. A subclass supplies the layout id, the title, the detail message and up
 * to four header button labels. onCreateView inflates that layout, binds the shared header views
 * and stores the result in rootView. Binding first calls the subclass hook onBindViews, then fills
 * only those shared views that findViewById finds in the layout. The other helpers run
 * transactions on the activity's support fragment manager to redisplay, remove, finish or replace
 * screens. They call getActivity(), so the fragment must be attached.
 */
package app.devicemanagement;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.syneren.android.mdm.R;

import app.util.ActivityLauncher;

public abstract class BaseSetupFragment extends Fragment {
    /** ヘッダービュー(ビューID：base_view_header) */
    private TextView headerView;
    /** ボタン1(ビューID：base_header_button1) */
    private Button headerButton1;
    /** ボタン2(ビューID：base_header_button2) */
    private Button headerButton2;
    /** ボタン3(ビューID：base_header_button3) */
    private Button headerButton3;
    /** ボタン4(ビューID：base_header_button4) */
    private Button headerButton4;
    /** 詳細メッセージビュー(ビューID：base_view_secondary) */
    private TextView secondaryView;
    /** ルートビュー */
    protected View rootView;

    /**
     * Layout resource inflated by onCreateView; it may contain any subset of the shared header
     * view ids.
     */
    protected abstract int getLayoutId ();

    /**
     * ヘッダーテキストを返す
     */
    protected abstract String getTitleText ();

    /**
     * 詳細メッセージを返す
     */
    protected abstract String getDetailMessage();

    /**
     * コンテントテキストビューの表示位置を返す
     */
    protected int getSecondaryGravity() {
        // Default placement for the detail message; bindHeaderViews writes it into the view's
        // LinearLayout parameters.
        return Gravity.CENTER_HORIZONTAL;
    }

    /**
     * ヘッダーボタン1にラベルを表示する場合オーバーライドして返す。
     * @return ボタンに表示する活動のラベル、またはnull
     */
    protected String getHeaderButton1Text() {
        // Returning the empty default hides the button with GONE; TextUtils.isEmpty treats null as
        // empty too, so returning null also hides it.
        return "";
    }

    /**
     * ヘッダーボタン2にラベルを表示する場合オーバーライドして返す。
     * @return ボタンに表示する活動のラベル、またはnull
     */
    protected String getHeaderButton2Text() {
        return "";
    }

    /**
     * ヘッダーボタン3にラベルを表示する場合オーバーライドして返す。
     * @return ボタンに表示する活動のラベル、またはnull
     */
    protected String getHeaderButton3Text() {
        return "";
    }

    /**
     * ヘッダーボタン4にラベルを表示する場合オーバーライドして返す。
     * @return ボタンに表示する活動のラベル、またはnull
     */
    protected String getHeaderButton4Text() {
        return "";
    }


    /**
     * { @inheritDoc }
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        // Binding runs before rootView is assigned, so onBindViews and the text getters must work
        // from the view argument; during binding, rootView still holds null or an earlier view.
        bindHeaderViews(view);
        rootView = view;
        return rootView;
    }

    /**
     * レイアウト内にあるビューを取得する。
     * @param view このフラグメントに設定するビュー
     */
    protected void bindHeaderViews(View view) {
        // サブクラスのビュー取得
        onBindViews(view);

        // A layout without this id gets null here and simply skips the title.
        headerView = view.findViewById(R.id.base_view_header);
        if(headerView != null) {
            // SPEC:ここでtextを設定する
            headerView.setText(getTitleText());
        }
        // 詳細のセットアップ
        secondaryView = view.findViewById(R.id.base_view_secondary);
        if(secondaryView != null) {
            // textの設定等
            secondaryView.setText(getDetailMessage());
            // The cast requires the detail view's parent to be a LinearLayout; with any other
            // parent type it throws ClassCastException.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)secondaryView.getLayoutParams();
            layoutParams.gravity = getSecondaryGravity();
            secondaryView.setLayoutParams(layoutParams);
        }
        headerButton1 = view.findViewById(R.id.base_header_button1);
        if(headerButton1 != null) {
            // ボタンタイトルがあるなら表示、ないなら非表示
            if (!TextUtils.isEmpty(getHeaderButton1Text())) {
                // VISIBLE is set explicitly, so a button the layout hides by default still appears
                // once a label is given. The getter is called twice, so it should return the same
                // value both times.
                headerButton1.setVisibility(View.VISIBLE);
                headerButton1.setText(getHeaderButton1Text());
            } else {
                headerButton1.setVisibility(View.GONE);
            }
        }
        headerButton2 = view.findViewById(R.id.base_header_button2);
        if(headerButton2 != null) {
            // ボタンタイトルがあるなら表示、ないなら非表示
            if (!TextUtils.isEmpty(getHeaderButton2Text())) {
                headerButton2.setVisibility(View.VISIBLE);
                headerButton2.setText(getHeaderButton2Text());
            } else {
                headerButton2.setVisibility(View.GONE);
            }
        }
        headerButton3 = view.findViewById(R.id.base_header_button3);
        if(headerButton3 != null) {
            // ボタンタイトルがあるなら表示、ないなら非表示
            if (!TextUtils.isEmpty(getHeaderButton3Text())) {
                headerButton3.setVisibility(View.VISIBLE);
                headerButton3.setText(getHeaderButton3Text());
            } else {
                headerButton3.setVisibility(View.GONE);
            }
        }
        headerButton4 = view.findViewById(R.id.base_header_button4);
        if(headerButton4 != null) {
            // ボタンタイトルがあるなら表示、ないなら非表示
            if (!TextUtils.isEmpty(getHeaderButton4Text())) {
                headerButton4.setVisibility(View.VISIBLE);
                headerButton4.setText(getHeaderButton4Text());
            } else {
                headerButton4.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Empty hook for subclasses; it is called before any shared header view is bound.
     */
    protected void onBindViews(View view) {

    }


    protected void showFragment(Fragment fragment) {
        FragmentTransaction transaction;
        // 重ねるフラグメントの表示
        transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Detaching and re-attaching in one transaction tears down and rebuilds the fragment's
        // view, so onCreateView runs again and picks up current values.
        transaction.detach(fragment);
        transaction.attach(fragment);
        // コミット実行
        transaction.commit();
    }

    protected void removeFragment(Fragment fragment) {
        FragmentTransaction transaction;
        transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.remove(fragment);
        transaction.commit();
        // Unlike completeStep, this also pops the top entry of this fragment's parent back stack
        // after committing the removal.
        getParentFragmentManager().popBackStack();
    }

    /**
     * Ends a setup step by taking its fragment off the screen.
     */
    protected void completeStep(Fragment fragment) {
        // Only removes the fragment; the back stack is left unchanged.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.remove(fragment);
        transaction.commit();
    }

    /**
     * Ends the required-settings step of a device or profile owner and opens registration.
     */
    protected void proceedToNextStep(Fragment fragment) {
        // The step's fragment is removed first, then ActivityLauncher.startInput is called with
        // the same activity.
        completeStep(fragment);
        ActivityLauncher.startInput(getActivity());
    }

    protected void replaceInformationFragment(Fragment fragment) {
        FragmentTransaction transaction;
        // 重ねるフラグメントの表示
        transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // The fragment goes into the information_root container, and the transaction is recorded
        // on the back stack so Back undoes the replacement.
        transaction.replace(R.id.information_root, fragment);
        transaction.addToBackStack(null);
        // コミット実行
        transaction.commit();
    }
}
