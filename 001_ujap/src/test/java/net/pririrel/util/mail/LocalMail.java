package net.pririrel.util.mail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.subethamail.smtp.server.SMTPServer;

/**
 * The mail servers of the tests, all on loopback: dnsmasq answering MX for mailhost.example
 * (mx.mailhost.example. with the lowest preference) and for otherhost.example, a SubEthaSMTP
 * server on port 25 of 127.0.0.1 for the first and of 127.0.0.2 for the second, and the hosts
 * file (-Djdk.net.hosts.file) naming this machine and the MX hosts.
 */
public final class LocalMail {
    /** from, to, text and the address of the server of every mail received */
    public static final List<String[]> RECEIVED = Collections.synchronizedList(new ArrayList<>());

    /**
     * Set only after both SMTP servers are up, so the several test classes that call start share
     * one set of servers per JVM.
     */
    private static boolean started;

    private LocalMail() {
    }

    public static synchronized void start() throws Exception {
        if (started)
            return;
        Process hostname = new ProcessBuilder("hostname").start();
        String host = new String(hostname.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        // Each MX host name is written both with and without the final dot. backup and
        // other.mailhost.example are left out, so only mx.mailhost.example resolves.
        Files.writeString(new File(System.getProperty("jdk.net.hosts.file")).toPath(),
                          "127.0.0.1 localhost " + host + " mx.mailhost.example mx.mailhost.example.\n"
                          + "127.0.0.2 mx.otherhost.example mx.otherhost.example.\n");

        int port;
        InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        // A free UDP port is found by binding port 0 on loopback and closing the socket again.
        // dnsmasq is then given that port.
        try (DatagramSocket s = new DatagramSocket(0, loopback)) {
            port = s.getLocalPort();
        }
        Process dns = new ProcessBuilder("dnsmasq", "--no-daemon", "--conf-file=/dev/null", "--no-resolv", "--no-hosts",
            "--listen-address=127.0.0.1", "--bind-interfaces", "--port=" + port, "--pid-file",
            "--mx-host=mailhost.example,backup.mailhost.example,30",
            "--mx-host=mailhost.example,mx.mailhost.example,10",
            "--mx-host=mailhost.example,other.mailhost.example,20",
            "--mx-host=otherhost.example,mx.otherhost.example,10").redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(dns::destroy));
        BufferedReader log = new BufferedReader(new InputStreamReader(dns.getInputStream()));
        // Blocks until dnsmasq logs a line holding "started", or until its output ends, so no
        // lookup is made before it listens.
        for (String line; (line = log.readLine()) != null && !line.contains("started");)
            ;
        // Set only after dnsmasq has started.
        System.setProperty("dns.server", "127.0.0.1:" + port);

        smtp(loopback);
        smtp(InetAddress.getByAddress(new byte[] {127, 0, 0, 2}));
        // An exception before this line leaves started false, so the next call starts everything
        // again.
        started = true;
    }

    /**
     * Every mail this server receives is stored with its own address, so a test can tell which MX
     * host took it.
     */
    private static void smtp(InetAddress address) {
        SMTPServer smtp = SMTPServer.port(25).bindAddress(address)
            .messageHandler((context, from, to, data) -> RECEIVED.add(new String[] {from, to, new String(data, StandardCharsets.UTF_8), address.getHostAddress()}))
            .build();
        smtp.start();
        Runtime.getRuntime().addShutdownHook(new Thread(smtp::stop));
    }
}
