/*
 * Exercises SRBDrop end to end against the local SRB server program in stubs/SrbServer.java. The
 * class setup writes .MdasEnv and .MdasAuth into a temporary home, points user.home there, starts
 * the server as a child JVM on a free port and polls until it accepts connections. Each test
 * drives SRBDrop through its command line (with System.out captured), its API, or the SRBDropGUI
 * window, then checks the files under the vault and the lines appended to vault/records.txt. All
 * tests share one server, vault and record file, so each uses its own remote paths and checks for
 * contained lines rather than whole-file contents.
 */
package org.lorvotec.cme.SRBDrop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs SRBDrop's jobs against the SRB stand-in (stubs/SrbServer.java), started here on a free
 * port with a temporary vault, and looks at what lands in the vault and its record file.
 */
public class SRBDropTest {

    /**
     * Matches the home collection the server creates on sign-in, /home/USER.DOMAIN, for user alice
     * in domain scec.
     */
    static final String HOME = "/home/alice.scec";
    /**
     * Shared state set once in startStandIn and read by every test and helper.
     */
    static Process server;
    static int port;
    static Path dir, vault, settings;

    @BeforeClass
    public static void startStandIn() throws Exception {
        dir = Files.createTempDirectory("srbdrop");
        vault = dir.resolve("vault");
        settings = Files.createDirectories(dir.resolve("home/.srb"));
        // Binding port 0 lets the OS pick a free port, which is read and released before the
        // server binds it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // Quoted values as the settings file expects; AUTH_SCHEME must be ENCRYPT1 because the
        // server rejects any other scheme at sign-in.
        Files.writeString(settings.resolve(".MdasEnv"),
                          "srbHost 'localhost'\nsrbPort '" + port + "'\nsrbUser 'alice'\nmdasDomainName 'scec'\n" +
                          "mdasCollectionHome '" + HOME + "'\ndefaultResource 'vault'\nAUTH_SCHEME 'ENCRYPT1'\n");
        // The server lets in any answer to its challenge, so this password only has to be present.
        Files.writeString(settings.resolve(".MdasAuth"), "secret\n");
        // The tests rely on account settings being looked up under this home's .srb rather than
        // the real home.
        System.setProperty("user.home", dir.resolve("home").toString());
        // Runs the server's source file directly with the current JVM's launcher; the relative
        // path resolves from the working directory, and inheritIO shows the server's log in the
        // test output.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/SrbServer.java",
                                    "" + port, vault.toString()).inheritIO().start();
        // Each successful probe opens and closes one connection; attempts run 100 ms apart, and
        // the failure from the 302nd is rethrown, about 30 seconds in.
        for (int tries = 0; ; tries++) {
            try (Socket s = new Socket("localhost", port)) {
                break;
            }
            catch (IOException e) {
                if (tries > 300) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopStandIn() {
        server.destroy();
    }

    /** Runs SRBDrop's command line and returns what it printed. */
    static String run(String... args) throws Exception {
        // Restoring System.out in finally lets exceptions from main reach the test while later
        // output goes to the console again.
        PrintStream old = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            SRBDrop.main(args);
        }
        finally {
            System.setOut(old);
        }
        return printed.toString();
    }

    /**
     * Writes under the temporary directory, creating parents; a name reused across tests is
     * overwritten.
     */
    static Path local(String name, String text) throws Exception {
        Path p = dir.resolve(name);
        Files.createDirectories(p.getParent());
        return Files.writeString(p, text);
    }

    /**
     * Mirrors the server's mapping: /home/alice.scec/run/a.txt becomes
     * vault/home/alice.scec/run/a.txt.
     */
    static Path stored(String srbPath) {
        return vault.resolve(srbPath.substring(1));
    }

    /**
     * Fails with an exception if nothing has been recorded yet.
     */
    static String records() throws Exception {
        return Files.readString(vault.resolve("records.txt"));
    }

    /** Counts the connections to the stand-in that are still established. */
    static long connections() throws Exception {
        // Rows of /proc/net/tcp give addresses as hex IP:PORT followed by the state, where 01 is
        // established; port 40000 gives ":9C40 01 ", which matches only rows whose remote end is
        // the server, that is, client-side sockets. This needs Linux.
        String to = String.format(":%04X 01 ", port);
        long n = 0;
        for (String table : new String[] {"/proc/net/tcp", "/proc/net/tcp6"}) {
            for (String line : Files.readAllLines(Path.of(table))) {
                n += line.contains(to) ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void putsAFileWithTypeAndPublicAccess() throws Exception {
        Path a = local("a.txt", "hello grid\n");
        // Record lines have the form "object  what", as the server appends them.
        run("-f", a.toString(), HOME + "/run/a.txt", "-p", "-D", "ascii text");
        assertArrayEquals(Files.readAllBytes(a), Files.readAllBytes(stored(HOME + "/run/a.txt")));
        assertTrue(records().contains(HOME + "/run/a.txt  data type: ascii text"));
        assertTrue(records().contains(HOME + "/run/a.txt  access: read for public@scec"));

        // A type not in the list is reported, and the file stays stored.
        String out = run("-f", a.toString(), HOME + "/run/bad.txt", "-D", "ascii");
        assertTrue(out.contains("Error: dataType is invalid. Must be a data type listed in the README."));
        assertTrue(Files.isRegularFile(stored(HOME + "/run/bad.txt")));
        assertFalse(records().contains("bad.txt"));
    }

    @Test
    public void anAddressEndingInSlashNamesACollection() throws Exception {
        // The local file name is appended to the collection.
        run("-f", local("a.txt", "hello grid\n").toString(), HOME + "/new/");
        assertTrue(Files.isRegularFile(stored(HOME + "/new/a.txt")));
    }

    @Test
    public void putsADirectory() throws Exception {
        local("tree/x.txt", "x");
        local("tree/sub/y.txt", "y");
        run("-d", dir.resolve("tree").toString(), HOME + "/copy");
        assertEquals("x", Files.readString(stored(HOME + "/copy/x.txt")));
        assertEquals("y", Files.readString(stored(HOME + "/copy/sub/y.txt")));
    }

    @Test
    public void putsAPathway2Directory() throws Exception {
        // Per the expected layout below, IN1, inB and pointsource.dat land in input/, SS01 and
        // ss02 in output/, and In3, other.txt and MD.txt stay at the top.
        for (String name : new String[] {"IN1", "inB", "pointsource.dat", "SS01", "ss02", "In3", "other.txt"}) {
            local("run2/" + name, name);
        }
        // With ":" as delimiter this gives the pairs dt = 0.1 and model = cvm, expected on every
        // placed file.
        local("run2/MD.txt", "dt:0.1\nmodel:cvm\n");
        // Baseline taken before the run, so connections held by other tests don't count.
        long open = connections();
        run("-2", dir.resolve("run2").toString(), HOME + "/p2", "-c", ":");
        // Each put's connection is closed when the put ends.
        assertTrue(connections() <= open);
        String[] placed = {"input/IN1", "input/inB", "input/pointsource.dat", "output/SS01", "output/ss02", "In3",
                           "other.txt", "MD.txt"};
        for (String at : placed) {
            assertTrue(at, Files.isRegularFile(stored(HOME + "/p2/" + at)));
            assertTrue(at, records().contains(HOME + "/p2/" + at + "  metadata: dt = 0.1"));
            assertTrue(at, records().contains(HOME + "/p2/" + at + "  metadata: model = cvm"));
        }

        // A walk that finds no MD or md file adds no metadata, not even the file of an earlier walk.
        SRBDrop srb = new SRBDrop();
        // The same instance walks run2, which has MD.txt, and then run3, which has none, so
        // nothing from the first walk may reach /p3.
        srb.parseDirectoryandPut(dir.resolve("run2") + "/", HOME + "/p2again", false, ":");
        srb.parseDirectoryandPut(local("run3/other.txt", "3").getParent() + "/", HOME + "/p3", false, ":");
        assertTrue(Files.isRegularFile(stored(HOME + "/p3/other.txt")));
        assertFalse(records().contains(HOME + "/p3/"));
    }

    @Test
    public void addsAMetadataFileToACollection() throws Exception {
        local("md/x.txt", "x");
        local("md/sub/y.txt", "y");
        run("-d", dir.resolve("md").toString(), HOME + "/md");
        // The comment line and the blank line must add nothing, which is why "nobody" must not
        // appear.
        Path md = local("md.txt", "# owner:nobody\n\nowner:alice\nrun:7\n");
        run("-m", md.toString(), HOME + "/md", "-c", ":");
        for (String at : new String[] {"/md/x.txt", "/md/sub/y.txt"}) {
            assertTrue(records().contains(HOME + at + "  metadata: owner = alice"));
            assertTrue(records().contains(HOME + at + "  metadata: run = 7"));
        }
        assertFalse(records().contains("nobody"));

        // The delimiter is plain text, and a name may have an empty value.
        run("-m", local("md2.txt", "site|LA\nnote|\n").toString(), HOME + "/md", "-c", "|");
        assertTrue(records().contains(HOME + "/md/x.txt  metadata: site = LA"));
        // An empty value leaves the record line ending right after " = ".
        assertTrue(records().contains(HOME + "/md/x.txt  metadata: note = \n"));
    }

    @Test
    public void addsMetadataToOneRemoteFile() throws Exception {
        run("-f", local("one.txt", "1").toString(), HOME + "/one/one.txt");
        SRBDrop srb = new SRBDrop();
        JTextArea out = new JTextArea();
        // Messages from the instance go to this text area rather than System.out.
        srb.setGUI(out);
        assertTrue(srb.addMDToFile(local("one.md", "stage=final\n").toString(), HOME + "/one/one.txt", "="));
        assertTrue(records().contains(HOME + "/one/one.txt  metadata: stage = final"));
        assertFalse(out.getText(), out.getText().contains("Error"));

        // A collection path is refused with false and a message naming it.
        assertFalse(srb.addMDToFile(local("one.md", "stage=final\n").toString(), HOME + "/one", "="));
        assertTrue(out.getText().contains("Remote Address was not a file. " + HOME + "/one"));
    }

    @Test
    public void aBadCommandLinePrintsTheUsage() throws Exception {
        // An unknown option, -s with a path, and -m with no arguments each fall back to the usage
        // text.
        for (String[] args : new String[][] {{"-?"}, {"-s", "a.txt", HOME}, {"-m"}}) {
            assertTrue(String.join(" ", args), run(args).contains("Command line execution:"));
        }
    }

    @Test
    public void silentModePrintsNothing() throws Exception {
        assertEquals("", run("-S", "-f", local("quiet.txt", "q").toString(), HOME + "/quiet/quiet.txt"));
        assertTrue(Files.isRegularFile(stored(HOME + "/quiet/quiet.txt")));
    }

    @SuppressWarnings("unchecked")
    static <T> T part(SRBDropGUI gui, String name) throws Exception {
        java.lang.reflect.Field f = SRBDropGUI.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(gui);
    }

    /** Waits for the window's transfer thread to append text, and returns all of output. */
    static String waitFor(JTextArea output, String text) throws Exception {
        // Loops without a bound; the test's timeout is what stops it.
        while (!output.getText().contains(text)) {
            Thread.sleep(50);
        }
        return output.getText();
    }

    @Test(timeout = 60000)
    public void theWindowPutsAFile() throws Exception {
        SRBDropGUI gui = new SRBDropGUI();
        JTextArea output = part(gui, "output");
        JComboBox dataType = part(gui, "dataType");
        // The combo box holds one entry beyond the valid types.
        assertEquals(SRBDrop.validTypeList().size() + 1, dataType.getItemCount());

        // The handler is called directly with a null event.
        gui.jButton2MouseReleased(null);
        assertTrue(output.getText().contains("Local Address or Remote Address cannot be blank"));

        ((JTextField) part(gui, "localAddr")).setText(local("win.txt", "w").toString());
        ((JTextField) part(gui, "remote")).setText(HOME + "/win/win.txt");
        gui.jButton2MouseReleased(null);
        assertTrue(output.getText().contains("you must select File, Directory or Metadata"));

        ((JRadioButton) part(gui, "fileRadio")).setSelected(true);
        dataType.setSelectedItem("text");
        gui.jButton2MouseReleased(null);
        waitFor(output, "Finished\n");
        assertEquals("w", Files.readString(stored(HOME + "/win/win.txt")));
        assertTrue(records().contains(HOME + "/win/win.txt  data type: text"));
        assertTrue(output.getText().contains("Adding " + dir.resolve("win.txt") + " to SRB location"));

        // Start returns while the server has not yet answered; the transfer goes on in its own thread.
        try (ServerSocket silent = new ServerSocket(0)) {
            Path quiet = Files.createDirectories(dir.resolve("quiet/.srb"));
            // Only the quoted port in the srbPort line is swapped, so the copy points at the
            // silent server.
            Files.writeString(quiet.resolve(".MdasEnv"), Files.readString(settings.resolve(".MdasEnv"))
                              .replace("'" + port + "'", "'" + silent.getLocalPort() + "'"));
            Files.copy(settings.resolve(".MdasAuth"), quiet.resolve(".MdasAuth"));
            System.setProperty("user.home", quiet.getParent().toString());
            gui.jButton2MouseReleased(null);
            silent.accept().close();
            // Restored so later tests use the real settings again.
            System.setProperty("user.home", dir.resolve("home").toString());
        }
        waitFor(output, "Error during SRB Connection");
        gui.dispose();
    }

    @Test
    public void theApiReadsOtherAccountSources() throws Exception {
        // One instance reads the given .srb directory and serves both puts.
        SRBDrop persistent = new SRBDrop(true, settings.toString());
        persistent.addToSRB(local("p1.txt", "1").toString(), HOME + "/api/p1.txt", null);
        persistent.addToSRB(local("p2.txt", "2").toString(), HOME + "/api/p2.txt", null);
        assertEquals("1", Files.readString(stored(HOME + "/api/p1.txt")));
        assertEquals("2", Files.readString(stored(HOME + "/api/p2.txt")));

        // Account values given directly, matching the .MdasEnv written at setup.
        SRBDrop given = new SRBDrop(false, "localhost", port, "alice", "secret", HOME, "scec", "vault");
        given.addToSRB(local("g.txt", "g").toString(), HOME + "/api/g.txt", "html");
        assertEquals("g", Files.readString(stored(HOME + "/api/g.txt")));
        assertTrue(records().contains(HOME + "/api/g.txt  data type: html"));
    }

    @Test
    public void failuresReachTheCaller() throws Exception {
        SRBDrop srb = new SRBDrop();
        assertTrue(srb.addToSRB(local("ok.txt", "ok").toString(), HOME + "/fail/ok.txt", null));
        // A missing local file gives false, not an exception.
        assertFalse(srb.addToSRB(dir.resolve("missing.txt").toString(), HOME + "/fail/missing.txt", null));

        // The exception leaves main and passes through run's finally.
        assertThrows(FileNotFoundException.class, () -> run("-m", dir.resolve("missing.md").toString(), HOME + "/fail"));

        int closed;
        // The port is released, so nothing listens on it; construction succeeds, and only the put
        // throws.
        try (ServerSocket free = new ServerSocket(0)) {
            closed = free.getLocalPort();
        }
        SRBDrop down = new SRBDrop(false, "localhost", closed, "alice", "secret", HOME, "scec", "vault");
        assertThrows(IOException.class, () -> down.addToSRB(local("ok.txt", "ok").toString(), HOME + "/fail/ok.txt", null));
    }
}
