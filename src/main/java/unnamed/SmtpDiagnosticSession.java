package unnamed;

import android.content.Context;

import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.mail.transport.SmtpTransport;

/**
 * Repeatedly connects to an account's outgoing server and reports each step (connect and its
 * greeting, EHLO, QUIT) to a diagnostic listener, until the count is reached or stop is called.
 * A count of -1 means no limit.
 */
public class SmtpDiagnosticSession {
    private static final long PAUSE_MS = 1000;

    private final ServerSettings settings;
    private volatile boolean stopped;

    private SmtpDiagnosticSession(ServerSettings settings) {
        this.settings = settings;
    }

    public static SmtpDiagnosticSession create(Account account, Context context) {
        return new SmtpDiagnosticSession(TransportUriCodec.parseTransportUri(account.getTransportUri()));
    }

    /** Runs on the calling thread until done or stopped. */
    public void start(Context context, int count, SmtpTransport.DiagnosticListener listener) {
        stopped = false;
        for (int round = 0; !stopped && (count < 0 || round < count); round++) {
            runOnce(listener);
            try {
                Thread.sleep(PAUSE_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public void stop() {
        stopped = true;
    }

    private void runOnce(SmtpTransport.DiagnosticListener listener) {
        TransportUriCodec session = new TransportUriCodec(settings);
        String step = "CONNECT " + settings.host + ":" + settings.port;
        try {
            listener.onStart(step);
            listener.onResult(session.open());
            step = "EHLO localhost";
            listener.onStart(step);
            listener.onResult(session.command(step));
            step = "QUIT";
            listener.onStart(step);
            listener.onResult(session.command(step));
        } catch (Exception e) {
            listener.onFail(step + ": " + e.getMessage());
        } finally {
            session.reset();
        }
    }
}
