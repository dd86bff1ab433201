package com.welbefen.kit.mail.k9.mail;

import com.welbefen.kit.mail.k9.Account;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManager;

import jakarta.mail.Session;
import jakarta.mail.Service;

import unnamed.ServerSettings;
import unnamed.SslTrustManagers;
import unnamed.StoreUriDecoder;

/**
 * The incoming (IMAP or POP3) or outgoing (SMTP) server of an account, reached through Jakarta
 * Mail: plain, TLS from the start ("+ssl") or STARTTLS ("+tls"), on the URI's port or the
 * protocol's default one when it has none.
 */
public class Store {
    private static final String TIMEOUT_MS = "30000";
    private final ServerSettings settings;

    private Store(ServerSettings settings) {
        this.settings = settings;
    }

    public static Store getRemoteInstance(Account account) throws MessagingException {
        if (account.getStoreUri() == null) {
            throw new MessagingException("No store URI");
        }
        return new Store(StoreUriDecoder.decodeStoreUri(account.getStoreUri()));
    }

    /**
     * The outgoing server of the account.
     */
    public static Store getTransportInstance(Account account) throws MessagingException {
        if (account.getTransportUri() == null) {
            throw new MessagingException("No transport URI");
        }
        return new Store(StoreUriDecoder.decodeStoreUri(account.getTransportUri()));
    }

    /**
     * Connects and logs in, then disconnects.
     */
    public void checkSettings() throws MessagingException {
        Service service = connect(settings);
        try {
            service.close();
        } catch (jakarta.mail.MessagingException ignored) {
            // the check passed; a failed LOGOUT or QUIT changes nothing
        }
    }

    /**
     * The names of the server's folders (IMAP), or just the inbox (POP3).
     */
    public List<String> getFolderNames() throws MessagingException {
        List<String> names = new ArrayList<>();
        jakarta.mail.Store store = (jakarta.mail.Store) connect(settings);
        try {
            for (jakarta.mail.Folder folder : store.getDefaultFolder().list("*")) {
                if ((folder.getType() & jakarta.mail.Folder.HOLDS_MESSAGES) != 0) {
                    names.add(folder.getFullName());
                }
            }
            return names;
        } catch (jakarta.mail.MessagingException e) {
            throw wrap(e);
        } finally {
            close(store);
        }
    }

    /**
     * Opens the folder read-only and hands each message that the known uids do not hold to the
     * receiver, with its uid (the IMAP UID, the POP3 UIDL); returns the uids the server holds.
     */
    public List<String> fetchMessages(String folderName, java.util.Set<String> knownUids, MessageReceiver receiver)
            throws MessagingException {
        jakarta.mail.Store store = (jakarta.mail.Store) connect(settings);
        List<String> uids = new ArrayList<>();
        try {
            jakarta.mail.Folder folder = store.getFolder(folderName);
            folder.open(jakarta.mail.Folder.READ_ONLY);
            try {
                for (jakarta.mail.Message message : folder.getMessages()) {
                    String uid = folder instanceof jakarta.mail.UIDFolder
                            ? Long.toString(((jakarta.mail.UIDFolder) folder).getUID(message))
                            : ((org.eclipse.angus.mail.pop3.POP3Folder) folder).getUID(message);
                    uids.add(uid);
                    if (!knownUids.contains(uid)) {
                        receiver.receive(uid, (jakarta.mail.internet.MimeMessage) message);
                    }
                }
            } finally {
                folder.close(false);
            }
            return uids;
        } catch (jakarta.mail.MessagingException | java.io.IOException e) {
            throw wrap(e);
        } finally {
            close(store);
        }
    }

    /**
     * Keeps an IMAP connection on the folder waiting (IDLE) for the server to announce new mail,
     * and runs onNewMail each time it does; closing the result ends it. A lost connection is made
     * again a minute later.
     */
    public java.io.Closeable push(String folderName, Runnable onNewMail) {
        java.util.concurrent.atomic.AtomicReference<Service> open = new java.util.concurrent.atomic.AtomicReference<>();
        Thread pusher = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    jakarta.mail.Store store = (jakarta.mail.Store) connect(settings);
                    open.set(store);
                    jakarta.mail.Folder folder = store.getFolder(folderName);
                    folder.open(jakarta.mail.Folder.READ_ONLY);
                    folder.addMessageCountListener(new jakarta.mail.event.MessageCountAdapter() {
                        @Override
                        public void messagesAdded(jakarta.mail.event.MessageCountEvent e) {
                            onNewMail.run();
                        }
                    });
                    while (!Thread.currentThread().isInterrupted()) {
                        ((org.eclipse.angus.mail.imap.IMAPFolder) folder).idle();
                    }
                } catch (MessagingException | jakarta.mail.MessagingException | IllegalStateException e) {
                    Service failed = open.getAndSet(null);
                    if (failed != null) {
                        close(failed);
                    }
                    try {
                        Thread.sleep(60000);
                    } catch (InterruptedException stopped) {
                        return;
                    }
                }
            }
        }, "mail-push");
        pusher.setDaemon(true);
        pusher.start();
        return () -> {
            pusher.interrupt();
            Service service = open.get();
            if (service != null) {
                close(service);
            }
        };
    }

    /**
     * Takes one fetched message.
     */
    public interface MessageReceiver {
        void receive(String uid, jakarta.mail.internet.MimeMessage message) throws MessagingException, java.io.IOException,
                jakarta.mail.MessagingException;
    }

    private static void close(Service service) {
        try {
            service.close();
        } catch (jakarta.mail.MessagingException ignored) {
            // nothing left to do with a server that fails to close
        }
    }

    /**
     * A session for the server: its protocol from the type and security, the server's trust
     * manager for TLS, STARTTLS required for "+tls", and a login for a server with a user.
     */
    public static Session session(ServerSettings settings) throws MessagingException {
        String protocol = protocol(settings);
        String base = protocol.endsWith("s") ? protocol.substring(0, protocol.length() - 1) : protocol;
        Properties props = new Properties();
        props.put("mail." + protocol + ".connectiontimeout", TIMEOUT_MS);
        props.put("mail." + protocol + ".timeout", TIMEOUT_MS);
        props.put("mail." + protocol + ".auth", Boolean.toString(settings.username != null));
        if (settings.connectionSecurity != ConnectionSecurity.NONE) {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[]{SslTrustManagers.getTrustManager(settings.host, settings.port)}, null);
                props.put("mail." + protocol + ".ssl.socketFactory", context.getSocketFactory());
            } catch (GeneralSecurityException e) {
                throw new MessagingException("TLS unavailable", e);
            }
        }
        if (settings.connectionSecurity == ConnectionSecurity.STARTTLS_REQUIRED) {
            props.put("mail." + base + ".starttls.enable", "true");
            props.put("mail." + base + ".starttls.required", "true");
        }
        return Session.getInstance(props);
    }

    private static String protocol(ServerSettings settings) throws MessagingException {
        String type = settings.type == null ? "" : settings.type.toLowerCase(Locale.US);
        if (!type.equals("imap") && !type.equals("pop3") && !type.equals("smtp")) {
            throw new MessagingException("Unsupported server type " + settings.type);
        }
        return settings.connectionSecurity == ConnectionSecurity.SSL_TLS_REQUIRED ? type + "s" : type;
    }

    /**
     * A store or transport of the server, connected and logged in.
     */
    public static Service connect(ServerSettings settings) throws MessagingException {
        String protocol = protocol(settings);
        try {
            Session session = session(settings);
            Service service = protocol.startsWith("smtp") ? session.getTransport(protocol) : session.getStore(protocol);
            service.connect(settings.host, settings.port, settings.username, settings.password);
            return service;
        } catch (jakarta.mail.MessagingException e) {
            throw wrap(e);
        }
    }

    /**
     * The app's form of a Jakarta Mail failure: a refused login, an untrusted certificate, or
     * another failure.
     */
    public static MessagingException wrap(Exception e) {
        if (e instanceof jakarta.mail.AuthenticationFailedException) {
            return new AuthenticationFailedException(e.getMessage());
        }
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof SSLHandshakeException) {
                return new CertificateValidationException(t.getMessage(), t);
            }
            if (t instanceof MessagingException) {
                return (MessagingException) t;
            }
        }
        return new MessagingException(e.getMessage(), e);
    }
}
