/*
 * Hosts the driver's scan screen, a single DriverScanCodeFrament placed in rl_container. On a
 * fresh start onCreate adds the fragment. After a restore it reuses the fragment the fragment
 * manager recreated, so a second copy is never stacked on top. showFragment handles the only page
 * type here, DRIVERSCAN, by hiding, adding or showing the fragment and then resetting the base
 * page stack and the title.
 */
package com.pelnotra.supplieshousekeeper.activitys.driver;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.BaseActivity;
import com.pelnotra.supplieshousekeeper.fragment.driver.DriverFragmentType;
import com.pelnotra.supplieshousekeeper.fragment.driver.DriverScanCodeFrament;

public class DriverScanActivity extends BaseActivity {
    private static final String TAG = "DriverScanActivity";
    /**
     * Starts as DRIVERSCAN because onCreate already shows that fragment, so
     * showFragment(DRIVERSCAN) returns at once until the current type changes.
     */
    private int currentShowFragmentType = DriverFragmentType.DRIVERSCAN;
    private DriverScanCodeFrament driverScanCodeFrament;
    private FragmentTransaction mTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideTopBarOperateName();
        mTransaction = getSupportFragmentManager().beginTransaction();
        if (savedInstanceState == null) {
            driverScanCodeFrament = new DriverScanCodeFrament();
            mTransaction = getSupportFragmentManager().beginTransaction();
            mTransaction.add(R.id.rl_container, driverScanCodeFrament);
            mTransaction.commit();
        } else {
            // After a restore the fragment manager has already re-added the fragment, so only the
            // reference is recovered.
            Fragment restored = getSupportFragmentManager().findFragmentById(R.id.rl_container);
            if (restored instanceof DriverScanCodeFrament) {
                driverScanCodeFrament = (DriverScanCodeFrament) restored;
            }
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // The reference is replaced only when one already exists; while it is still null, onCreate
        // or showFragment assigns it.
        if (driverScanCodeFrament != null && fragment instanceof DriverScanCodeFrament) {
            driverScanCodeFrament = (DriverScanCodeFrament) fragment;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }


    @Override
    public void showFragment(int fragmentType) {
        // The empty string stands for no extra info; the two-argument overload does not read info.
        showFragment(fragmentType, "");
    }

    @Override
    public void showFragment(int fragmentType, String info) {
        // Asking for the page already shown changes nothing: no transaction, stack change or title
        // update.
        if (currentShowFragmentType == fragmentType) {
            return;
        }

        mTransaction = getSupportFragmentManager().beginTransaction();
        if (fragmentType == DriverFragmentType.DRIVERSCAN) {
            hiddenAllFragment(mTransaction);
            if (driverScanCodeFrament == null) {
                driverScanCodeFrament = new DriverScanCodeFrament();
                mTransaction.add(R.id.rl_container, driverScanCodeFrament);
            } else {
                mTransaction.show(driverScanCodeFrament);
            }
            mTransaction.commit();
            currentShowFragmentType = fragmentType;
            // The stack calls and the title change run only after a real switch to the scan page.
            clearStack();
            addPageId2First(currentShowFragmentType);
            setTopBarTitle("当前任务列表");
        }
    }

    /**
     * Hides the scan fragment only when it is currently added, which keeps the transaction from
     * acting on a fragment not yet in the manager.
     */
    public void hiddenAllFragment(FragmentTransaction transaction) {
        if (transaction == null) {
            return;
        }
        if (driverScanCodeFrament != null && driverScanCodeFrament.isAdded()) {
            mTransaction.hide(driverScanCodeFrament);
        }
    }
}
