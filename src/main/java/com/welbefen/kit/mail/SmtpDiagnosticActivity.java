/*
 * Runs an SMTP diagnostic against the first stored account and lists each command next to its
 * reply, while counting successful and failed replies. A start click runs startTest on a new
 * thread, which stops any earlier session, creates an SmtpDiagnosticSession, and receives listener
 * callbacks. Those callbacks add LogEntry rows through LogAdapter, which posts list refreshes to
 * the UI thread. The entries list is shared between those callbacks and row binding, guarded by
 * synchronizing on it. Stop clicks and onDestroy end the session through stopTransport.
 */
package com.welbefen.kit.mail;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.mail.k9.mail.transport.SmtpTransport;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;

import unnamed.SmtpDiagnosticSession;

public class SmtpDiagnosticActivity extends Activity {

    private RecyclerView logRecycler;
    private LogAdapter logAdapter;
    private MXVariableTextView successView;
    private MXVariableTextView failView;
    private MXVariableTextView errorView;
    /**
     * The counts reset in startTest on the UI thread. The views keep showing the previous
     * values until the next increment on the UI thread.
     */
    private int successCount;
    private int failCount;
    /**
     * Session from the latest start. It is replaced on each run and stopped by stopTransport.
     */
    private SmtpDiagnosticSession transport;

    /**
     * The adapter keeps this same list, which addEntry and clearEntries later mutate.
     */
    private void initRecyclerView() {

        ArrayList<LogEntry> entries = new ArrayList<>();
        logRecycler = findViewById(R.id.smtp_diag_recyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        logRecycler.setLayoutManager(linearLayoutManager);

        logAdapter = new LogAdapter(this, entries);
        logRecycler.setAdapter(logAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_activity_smtp_diagnostic);

        initRecyclerView();
        startButton = findViewById(R.id.smtp_start);
        stopButton = findViewById(R.id.smtp_stop);
        successView = findViewById(R.id.smtp_success);
        failView = findViewById(R.id.smtp_fail);
        errorView = findViewById(R.id.smtp_error_msg);

        startButton.setOnClickListener((v) -> {
            onStartClicked(v);
        });

        stopButton.setOnClickListener((v) -> {
            onStopClicked(v);
        });
    }

    private void onStartClicked(View view) {
        // Shows the stored counts before the background run starts.
        successView.setText(String.valueOf(successCount));
        failView.setText(String.valueOf(failCount));
        // The test runs off the main thread, and UI changes go through runOnUiThread. Each click
        // starts a new thread that stops the previous session before replacing transport.
        new Thread(() -> runDiagnostic()).start();
    }

    /**
     * Makes the error line visible and shows the exception's message.
     */
    private void showError(Exception e) {
        errorView.setVisibility(View.VISIBLE);
        String msg = e.getMessage();
        errorView.setText(msg);
    }

    private void runDiagnostic() {
        startTest();
    }

    private void onStopClicked(View view) {
        stopTransport();
    }

    private void startTest() {
        runOnUiThread(() -> {
            successCount = 0;
            failCount = 0;
        });
        // Clearing does not refresh the list. The view updates on the next addEntry.
        logAdapter.clearEntries();

        Account[] accounts = AccountManager.getInstance(this).getAccounts();
        // With no account, the method returns before any earlier session is stopped.
        if (accounts == null || accounts.length < 1) {
            WBSysUtils.toast(this, "请检查是否已登陆邮箱账号！", Toast.LENGTH_LONG);
            return;
        }
        Account account = accounts[0];
        // entry of the command currently in progress
        LogEntry[] entryHolder = new LogEntry[1];
        try {
            stopTransport();
            transport = SmtpDiagnosticSession.create(account, this);
            transport.start(this, -1, new SmtpTransport.DiagnosticListener() {
                @Override
                public void onResult(String result) {
                    MXLog.log("mxmail_Dx", "[MAIL_DX]result: {} ", result);

                    runOnUiThread(() -> {
                        showResult(result);
                    });

                    // When a command row is current, the result is written into it and
                    // addEntry(null) only refreshes the list. Otherwise a row holding just the
                    // result is added. The holder is not cleared, so a later result overwrites the
                    // same row: after onStart("EHLO"), two results leave only the second on the
                    // EHLO row.
                    LogEntry entry = entryHolder[0];
                    if (null != entry) {
                        entry.setResult(result);
                        logAdapter.addEntry(null);
                    } else {
                        entryHolder[0] = new LogEntry();
                        entryHolder[0].setResult(result);
                        logAdapter.addEntry(entryHolder[0]);
                    }
                }

                private void showResult(String result) {
                    // Only a reply beginning with "220" counts as a success. For example, "220
                    // ready" adds one success, while "250 OK", an empty string or null each add
                    // one failure.
                    if (!TextUtils.isEmpty(result) && result.startsWith("220")) {
                        TextView successView = SmtpDiagnosticActivity.this.successView;
                        int n = successCount;
                        successCount = n + 1;
                        successView.setText(String.valueOf(successCount));
                    } else {
                        MXLog.log("mxmail_Dx", "[MAIL_DX]fail: {} ", result);
                        TextView n = failView;
                        int i = failCount;
                        failCount = i + 1;
                        n.setText(String.valueOf(failCount));
                    }
                }

                @Override
                public void onStart(String command) {
                    LogEntry entry = new LogEntry();
                    entry.setCommand(command);
                    entryHolder[0] = entry;
                    logAdapter.addEntry(entry);
                }

                @Override
                public void onFail(String errorCommand) {
                    // Logs the failing command, adds one to the fail count on the UI thread, and
                    // pairs the text with the current row the same way onResult does.
                    MXLog.log("mxmail_Dx", "[MAIL_DX]fail: {} ", errorCommand);

                    runOnUiThread(() -> {
                        incrementFailCount();
                    });

                    LogEntry entry = entryHolder[0];
                    if (null != entry) {
                        entry.setResult(errorCommand);
                        logAdapter.addEntry(null);
                    } else {
                        entryHolder[0] = new LogEntry();
                        entryHolder[0].setResult(errorCommand);
                        logAdapter.addEntry(entryHolder[0]);
                    }
                }

                private void incrementFailCount() {
                    TextView n = failView;
                    int i = failCount;
                    failCount = i + 1;
                    n.setText(String.valueOf(failCount));
                }
            });

        } catch (Exception e) {
            e.printStackTrace();

            runOnUiThread(() -> {
                showError(e);
            });
            MXLog.log("mxmail_Dx", "[MAIL_DX]Exception: {} ", e);
        }
    }

    /**
     * Does nothing before the first start. transport is not reset, so later stops call stop on the
     * same session again.
     */
    private void stopTransport() {
        if (transport == null) {
            return;
        }
        transport.stop();
    }

    @Override
    protected void onDestroy() {
        MXLog.log("mxmail_Dx", "[MAIL_DX][onDestroy]");
        super.onDestroy();
        // Stops the session after the activity's own teardown.
        stopTransport();
    }

    private class LogEntry {
        String command;
        String result;

        public String getCommand() {
            return command;
        }

        public void setCommand(String command) {
            this.command = command;
        }

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }
    }

    private Button startButton;
    private Button stopButton;

    /**
     * The field initializers run after super(view) has stored itemView, so both lookups find their
     * views in the inflated row.
     */
    static class LogViewHolder extends RecyclerView.ViewHolder {
        final TextView commandView = itemView.findViewById(R.id.smtp_command);
        final TextView resultView = itemView.findViewById(R.id.smtp_result);

        LogViewHolder(View view) {
            super(view);
        }
    }

    private class LogAdapter extends RecyclerView.Adapter<LogViewHolder> {

        private Context context;
        private ArrayList<LogEntry> entries = new ArrayList<>();

        public LogAdapter(Context context, ArrayList<LogEntry> entries) {
            this.context = context;
            this.entries = entries;
        }

        /**
         * Redraws every row and scrolls to the last entry.
         */
        private void refreshAndScroll() {
            notifyDataSetChanged();
            logRecycler.scrollToPosition(logAdapter.getItemCount() - 1);
        }

        public void clearEntries() {
            synchronized (entries) {
                if (entries != null) {
                    entries.clear();
                }
            }
        }

        /**
         * A null entry only triggers a refresh. Once the list holds more than 100 entries it is
         * cleared before the add: at 101 entries, the next add leaves a single row.
         */
        public void addEntry(LogEntry entry) {
            synchronized (entries) {

                if (null != entry) {
                    if (entries.size() > 100) {
                        entries.clear();
                    }
                    entries.add(entry);
                }

                // Callers run on the diagnostic thread, so the refresh is posted to the UI thread.
                runOnUiThread(() -> {
                    refreshAndScroll();
                });
            }
        }

        @Override
        public void onBindViewHolder(@NonNull LogViewHolder holder, int position) {
            // Locks the same list as addEntry and clearEntries. Any exception while reading or
            // setting text is printed, and the row is left as it was.
            synchronized (entries) {
                try {
                    if (entries.size() < position) { return; }
                    LogEntry entry = entries.get(position);
                    holder.commandView.setText(entry.getCommand());
                    holder.resultView.setText(entry.getResult());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        @NonNull
        public LogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new LogViewHolder(LayoutInflater.from(context).inflate(R.layout.mx_smtp_diag_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }
    }
}
