/*
 * Runs the app's first screen. It asks for storage write access, then shows an exit dialog, a
 * one-second splash image and a reminder dialog before handing off through LaunchFlow.initialize.
 * LaunchFlow makes each decision and holds the stored flags, and it calls back into this activity
 * to show each dialog or view. The dialog buttons then call LaunchFlow again, so control passes
 * back and forth between the two objects. A web panel laid over the screen shows linked documents,
 * and closing that panel always reopens the reminder dialog. Several dialog buttons end the
 * process outright.
 */
package ui_Controller.UI_LaunchScreen;

import GeneralFunction.BaseActivity;
import GeneralFunction.dialog.CheckboxDialogFragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.medion.panorama360.R;

import ui_Controller.GeneralWidget.GeneralTitleBar;
import ui_Controller.GeneralWidget.GeneralWebLayout;
import ui_Controller.GeneralWidget.dialog.GeneralDialog;
import ui_Controller.UI_LaunchScreen.startup.LaunchFlow;
import ui_Controller.UI_StartMode.UI_ModeMain;

public class UI_LaunchScreenController extends BaseActivity<UI_ModeMain> {

    /**
     * Holds the splash image while the screen is up; onDestroy empties it again.
     */
    protected ImageView launchImage = null;

    /**
     * Reassigned on every showReminderDialog call. Its listeners read this field when they fire,
     * so they act on the most recently built dialog.
     */
    private CheckboxDialogFragment reminderDialog = null;
    private GeneralWebLayout infoLayout = null;
    /**
     * Created in onCreate before anything uses it. The delayed splash task and every dialog button
     * go through it.
     */
    private LaunchFlow launchFlow = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ui_launchscreen);

        bindViews();

        initInfoLayout();

        launchFlow = new LaunchFlow(this);
        // Starts the chain. Either the system permission prompt appears, or, if access is already
        // held, the flow goes on to the exit dialog or the splash.
        launchFlow.requestStoragePermission();
    }

    @Override
    public void onBackPressed() {
        // Back only acts while the document panel is visible, swapping the panel for the reminder
        // dialog. Otherwise it does nothing, since super is not called.
        if (infoLayout != null && infoLayout.isShown()) {
            showReminderDialog();
            hideInfoLayout();
        }
    }

    private void bindViews() {
        launchImage = (ImageView) findViewById(R.id.IV_launch_launchImage);
    }

    private void initInfoLayout() {
        infoLayout = (GeneralWebLayout) findViewById(R.id.GW_entry_infoLayout);
        // The panel's left title key behaves like back. It reopens the reminder dialog, which was
        // dismissed when the link that opened the panel was tapped.
        infoLayout.setLeftKeyListener(new GeneralTitleBar.LeftKeyListener() {
            @Override
            public void onLeftKeyClick() {
                showReminderDialog();
                hideInfoLayout();
            }

        });
    }

    public void hideInfoLayout() {
        infoLayout.setVisibility(View.INVISIBLE);
        // Loading about:blank drops the shown document, so the hidden view keeps no page;
        // showInfoLayout loads the next one.
        infoLayout.setWebviewContent("about:blank");
    }

    public void showInfoLayout(String title, String link) {
        infoLayout.setTitle(title);
        infoLayout.setWebviewContent(link);
        // Title and content are set before the panel turns visible, so the previous document is
        // never seen in it.
        infoLayout.setVisibility(View.VISIBLE);
    }

    public void showSplash() {
        launchImage.setImageResource(R.drawable.splash);

        // One second after the splash appears, the main thread checks whether the terms flag is
        // stored. That check leads either to initialize or to the reminder dialog.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                launchFlow.checkTermsAccepted();
            }
        },1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        clearSplash();
    }

    private void clearSplash() {
        // Resource id 0 leaves the view with no drawable, releasing the splash image as the
        // activity goes away.
        launchImage.setImageResource(0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The loop stops at the first denied entry and shows a dialog that cannot be cancelled.
        // Auto dump and routing run only when no entry is denied, and an empty result counts as no
        // denial. The request code is not checked; the only request made here is LaunchFlow's 301.
        for (int i = 0; i < permissions.length; ++i) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
                builder.setTitle(R.string.dialog_01_00)
                        .setMessage(R.string.dialog_01_01)
                        .setCancelable(false)
                        .setPositiveButton(R.string.dialog_01_03, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Process.killProcess(Process.myPid());
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.dialog_01_02, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Opens this app's page in system settings. When the user returns,
                                // onActivityResult asks for the permission again.
                                Intent intent = new Intent();
                                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivityForResult(intent, 500);
                            }
                        });
                builder.create().show();
                return;
            }
        }

        ((UI_ModeMain) getApplicationContext()).startAutoDump();
        // Same two steps as the already-granted branch of LaunchFlow.requestStoragePermission.
        launchFlow.routeAfterPermission();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result, including the one from the settings page (request 500), rechecks storage
        // access. The screen therefore loops until access is granted or the process ends.
        launchFlow.requestStoragePermission();
    }

    public void showExitDialog() {
        GeneralDialog.Builder dialogBuilder = new GeneralDialog.Builder(this)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_02_02, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores the privacy flag so that later launches go straight to the
                        // splash, then shows the splash now.
                        launchFlow.acceptPrivacy();
                    }
                })
                .setNeutralButton(R.string.dialog_02_04, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Process.killProcess(Process.myPid());
                        finish();
                    }
                })
                .setNegativeButton(R.string.dialog_02_03, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Shows the splash without storing the flag, so the exit dialog appears
                        // again on the next launch.
                        launchFlow.continueToSplash();
                    }
                })
                .setTitle(R.string.dialog_02_00)
                .setMessage(R.string.dialog_02_01);
        GeneralDialog dialog = dialogBuilder.create();
        dialog.show(getSupportFragmentManager(), null);
    }

    public void showReminderDialog() {
        reminderDialog = new CheckboxDialogFragment.Builder(this)

                .setMessageRes(R.string.dialog_46_00)
                .setMessage(getResources().getString(R.string.reminder_dialog_content))
                .setCancelable(false)
                .setNegativeButton(R.string.dialog_46_03, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Process.killProcess(Process.myPid());
                        finish();
                    }
                })
                .setPositiveButton(R.string.dialog_46_04, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores the terms flag first, so the next launch goes from the splash
                        // straight to initialize without this dialog.
                        launchFlow.acceptTerms();
                        launchFlow.initialize();
                    }
                })
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // OK follows the checkbox: checking enables it and unchecking disables it
                        // again.
                        reminderDialog.setOkEnabled(isChecked);
                    }
                })
                .setLinkListener(new CheckboxDialogFragment.LinkClickListener() {
                    @Override
                    public void onLinkClicked(String link) {
                        // Dismisses the dialog before the document panel opens. Closing the panel
                        // builds a fresh dialog through showReminderDialog.
                        reminderDialog.dismiss();
                        launchFlow.showDocument(link);
                    }
                })
                .create();
        reminderDialog.show(getSupportFragmentManager(), null);
    }
}
