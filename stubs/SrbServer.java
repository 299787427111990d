/*
 * Stand-in for an SRB (Storage Resource Broker) server, for trying and testing SRBDrop where no
 * real SRB can be had. It is not part of SRBDrop.
 *
 *   java stubs/SrbServer.java PORT VAULT_DIR
 *
 * It listens on localhost:PORT and answers the calls that the JARGON 1.4.25 client, speaking
 * SRB 2.0, sends for SRBDrop's jobs. A collection is a folder under VAULT_DIR and a data object a
 * file there: /home/alice.scec/run/a.txt is kept as VAULT_DIR/home/alice.scec/run/a.txt. Data
 * types, access grants and user-defined metadata are appended, naming their object, to
 * VAULT_DIR/records.txt. Sign-in is a plain stand-in: any ENCRYPT1 answer is let in. There is no
 * catalog database, no users and no resources beyond the one the client names. Any other call is
 * answered with an error status.
 */

import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public class SrbServer {

    static final String RECORDS = "records.txt";
    // JARGON's SRB ids for the catalog fields that SRBDrop's calls ask for, and the table and
    // attribute names that JARGON maps them back from.
    static final int FILE_NAME = 2, PATH_NAME = 10, RESOURCE_NAME = 11, DIRECTORY_NAME = 15, PARENT_DIRECTORY_NAME = 54;
    static final Map<Integer, String> COLUMNS = Map.of(
            FILE_NAME, "MDAS_AD_REPL\0data_name",
            PATH_NAME, "MDAS_ADC_REPL\0path_name",
            RESOURCE_NAME, "MDAS_AR_REPL\0rsrc_name",
            DIRECTORY_NAME, "MDAS_TD_DATA_GRP\0data_grp_name",
            PARENT_DIRECTORY_NAME, "MDAS_TD_DATA_GRP\0parent_grp_name");
    static final int NO_ROWS = -3005, ALREADY_THERE = -3229;

    static Path vault;
    static final Map<String, String> resources = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        vault = Paths.get(args[1]).toAbsolutePath();
        Files.createDirectories(vault);
        ServerSocket listener = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        System.out.println("SRB stand-in on localhost:" + args[0] + ", vault " + vault);
        while (true) {
            Socket socket = listener.accept();
            new Thread(() -> serve(socket)).start();
        }
    }

    static void serve(Socket socket) {
        try (socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            in.readFully(new byte[10]);                    // "START SRB\0"
            out.writeInt(0);                               // 0: stay on this connection
            out.flush();
            byte[] user = new byte[in.readInt()];          // SRB 2.0 user info, its length first
            in.readFully(user, 4, user.length - 4);
            if (user[136] != '5') {                        // only ENCRYPT1 is spoken here
                out.writeInt(-1);
                out.flush();
                return;
            }
            // Every SRB user has a home collection, /home/USER.DOMAIN.
            Files.createDirectories(local("/home/" + cstr(user, 72) + "." + cstr(user, 104)));
            out.writeInt(0);
            byte[] challenge = new byte[64];
            new Random().nextBytes(challenge);
            for (int i = 0; i < 63; i++) {
                challenge[i] = (byte) ('A' + (challenge[i] & 15));
            }
            out.write(challenge);
            out.flush();
            in.readFully(new byte[64]);                    // the answer: any is let in
            out.writeInt(0);
            out.flush();
            int first;
            while ((first = in.read()) == 'F') {
                in.readFully(new byte[2]);
                int function = le(in.readInt());
                List<byte[]> a = new ArrayList<>();
                for (int n = le(in.readInt()); n > 0; n--) {
                    byte[] arg = new byte[le(in.readInt())];
                    in.readFully(arg);
                    a.add(arg);
                }
                call(function, a, socket, out);
                out.flush();
            }
            // 'X' is the client's close; -1 a client that dropped the socket.
        }
        catch (IOException e) {
            System.err.println("connection ended: " + e);
        }
    }

    static void call(int function, List<byte[]> a, Socket socket, DataOutputStream out) throws IOException {
        switch (function) {
        case 1051: // srbGetSvrVersion
            out.write(new byte[] {'V', 'G', 0, 0, 0, 0, 0, 0, 0, 0});
            out.write("SRB2.0.0 stand-in\0".getBytes());
            out.write('0');
            return;
        case 2155: // srbGenQuery(catalog, zone, query, rows wanted)
            query(ByteBuffer.wrap(a.get(2)), out);
            return;
        case 2105: { // srbCreateCollect(catalog, parent collection, name)
            Path parent = local(str(a, 1));
            Path made = parent.resolve(str(a, 2));
            if (!Files.isDirectory(parent)) {
                status(out, NO_ROWS);
            }
            else if (Files.exists(made)) {
                status(out, ALREADY_THERE);
            }
            else {
                Files.createDirectory(made);
                status(out, 0);
            }
            return;
        }
        case 2000: { // srbObjCreate(catalog, name, type, resource, collection, path, size)
            Path file = local(str(a, 4)).resolve(str(a, 1));
            if (!Files.isDirectory(file.getParent()) || Files.isDirectory(file)) {
                status(out, NO_ROWS);
                return;
            }
            Files.write(file, new byte[0]);
            resources.put(file.toString(), str(a, 3));
            status(out, 0);
            return;
        }
        case 2165: // srbObjPutClientInitiated(name, collection, resource, type, path, size, force, threads)
            put(local(str(a, 1)).resolve(str(a, 0)), str(a, 2), Long.reverseBytes(ByteBuffer.wrap(a.get(5)).getLong()), socket, out);
            return;
        case 2103: { // srbModifyDataset(catalog, name, collection, resource, path, value1, value2, action)
            String object = join(str(a, 2), str(a, 1));
            int action = num(a, 7);
            String what = action == 5 ? "data type: " + str(a, 5)
                    : action == 8 ? "access: " + str(a, 6) + " for " + str(a, 5)
                    : action == 147 ? "metadata: " + str(a, 5).replaceFirst(java.util.regex.Pattern.quote(str(a, 6)), " = ")
                    : null;
            record(object, what, Files.isRegularFile(local(object)), out);
            return;
        }
        case 2107: { // srbModifyCollect(catalog, collection, user, domain, access, action)
            int action = num(a, 5);
            String what = action == 27 ? "access: " + str(a, 4) + " for " + str(a, 2) + "@" + str(a, 3) : null;
            record(str(a, 1), what, Files.isDirectory(local(str(a, 1))), out);
            return;
        }
        default:
            System.err.println("unanswered SRB call " + function);
            error(out);
        }
    }

    /** Answers a query of the catalog from the vault: "=" conditions and the fields in COLUMNS. */
    static void query(ByteBuffer q, DataOutputStream out) throws IOException {
        q.getInt();
        int[] selects = new int[q.getInt()];
        int[] conditionIds = new int[q.getInt()];
        for (int i = 0; i < selects.length; i++) {
            selects[i] = q.getInt();
        }
        for (int i = 0; i < selects.length; i++) {
            q.getInt();                                    // the selection's operation
        }
        for (int i = 0; i < conditionIds.length; i++) {
            conditionIds[i] = q.getInt();
        }
        Map<Integer, String> conditions = new HashMap<>();
        for (int id : conditionIds) {
            int start = q.position();
            while (q.get() != 0) {
            }
            String condition = new String(q.array(), start, q.position() - start - 1).trim();
            if (!condition.startsWith("= '") || !condition.endsWith("'")) {
                error(out);
                return;
            }
            conditions.put(id, condition.substring(3, condition.length() - 1));
        }
        for (int id : selects) {
            if (!COLUMNS.containsKey(id)) {
                error(out);
                return;
            }
        }
        Set<Integer> asked = new HashSet<>(conditions.keySet());
        for (int id : selects) {
            asked.add(id);
        }
        List<Map<Integer, String>> rows = new ArrayList<>();
        if (asked.contains(FILE_NAME) || asked.contains(PATH_NAME) || asked.contains(RESOURCE_NAME)) {
            // Data objects: the files of one collection.
            String collection = conditions.get(DIRECTORY_NAME);
            File[] files = collection == null ? null : local(collection).toFile().listFiles(File::isFile);
            for (File f : files == null ? new File[0] : files) {
                if (!f.toPath().equals(vault.resolve(RECORDS))) {
                    rows.add(Map.of(FILE_NAME, f.getName(), DIRECTORY_NAME, collection, PATH_NAME, f.getPath(),
                                    RESOURCE_NAME, resources.getOrDefault(f.getPath(), "")));
                }
            }
        }
        else if (conditions.containsKey(PARENT_DIRECTORY_NAME)) {
            // Collections: the sub-collections of one collection.
            String parent = conditions.get(PARENT_DIRECTORY_NAME);
            File[] dirs = local(parent).toFile().listFiles(File::isDirectory);
            for (File d : dirs == null ? new File[0] : dirs) {
                rows.add(Map.of(DIRECTORY_NAME, join(parent, d.getName()), PARENT_DIRECTORY_NAME, parent));
            }
        }
        else if (conditions.containsKey(DIRECTORY_NAME) && Files.isDirectory(local(conditions.get(DIRECTORY_NAME)))) {
            String collection = conditions.get(DIRECTORY_NAME);
            int cut = collection.lastIndexOf('/');
            rows.add(Map.of(DIRECTORY_NAME, collection, PARENT_DIRECTORY_NAME, cut > 0 ? collection.substring(0, cut) : "/"));
        }
        rows.removeIf(row -> conditions.entrySet().stream().anyMatch(c -> !c.getValue().equals(row.get(c.getKey()))));
        out.write(new byte[] {'V', 'G'});
        if (rows.isEmpty()) {
            out.writeInt(le(8));
            out.writeInt(NO_ROWS);
            out.write('0');
            return;
        }
        ByteArrayOutputStream table = new ByteArrayOutputStream();
        for (int id : selects) {
            table.write((COLUMNS.get(id) + "\0").getBytes());
            for (Map<Integer, String> row : rows) {
                table.write((row.get(id) + "\0").getBytes());
            }
            table.write(0);
        }
        out.writeInt(le(16 + table.size()));
        out.writeInt(0);
        out.writeInt(selects.length);
        out.writeInt(rows.size());
        table.writeTo(out);
        out.writeInt(-1);                                  // the query is complete
        out.write('0');
    }

    /** Takes a file's bytes over one transfer connection that the client opens. */
    static void put(Path file, String resource, long size, Socket socket, DataOutputStream out) throws IOException {
        if (!Files.isDirectory(file.getParent())) {
            out.write(new byte[] {'V', 'G'});
            out.writeInt(le(NO_ROWS));
            return;
        }
        try (ServerSocket transfer = new ServerSocket(0, 4, socket.getLocalAddress())) {
            short cookie = (short) new Random().nextInt();
            out.write(new byte[] {'V', 'G'});
            out.writeInt(le(0));
            out.writeInt(888888);                          // a port list follows
            out.writeInt(1);
            out.writeShort(cookie);
            out.writeShort(transfer.getLocalPort());
            out.write((socket.getLocalAddress().getHostAddress() + "\0").getBytes());
            out.write('0');
            out.flush();
            try (Socket t = transfer.accept(); OutputStream data = Files.newOutputStream(file)) {
                DataInputStream tin = new DataInputStream(t.getInputStream());
                DataOutputStream tout = new DataOutputStream(t.getOutputStream());
                tin.readInt();                             // the cookie
                tout.writeInt(0);
                tout.writeInt(1);                          // one thread
                tout.writeLong(size);
                byte[] buffer = new byte[65536];
                for (long offset = 0; offset < size; offset += buffer.length) {
                    int length = (int) Math.min(buffer.length, size - offset);
                    tout.writeInt(3);                      // PUT: the client sends length bytes from offset
                    tout.writeInt(length);
                    tout.writeLong(offset);
                    tout.flush();
                    tin.readFully(buffer, 0, length);
                    data.write(buffer, 0, length);
                }
                tout.writeInt(0);                          // DONE
                tout.writeInt(0);
                tout.writeLong(0);
                tout.flush();
            }
        }
        resources.put(file.toString(), resource);
        status(out, 0);
    }

    /** Appends one line about an object to the record file, or answers no rows where it is missing. */
    static void record(String object, String what, boolean exists, DataOutputStream out) throws IOException {
        if (what == null) {
            error(out);
            return;
        }
        if (!exists) {
            status(out, NO_ROWS);
            return;
        }
        synchronized (SrbServer.class) {
            Files.writeString(vault.resolve(RECORDS), object + "  " + what + "\n",
                              StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        status(out, 0);
    }

    /** An error with no code, which JARGON raises as SRBException. */
    static void error(DataOutputStream out) throws IOException {
        out.write(new byte[] {'V', 'E'});
    }

    /** An int result, as JARGON's returnInt reads it. */
    static void status(DataOutputStream out, int value) throws IOException {
        out.write(new byte[] {'V', 'G'});
        out.writeInt(le(4));
        out.writeInt(le(value));
        out.write('0');
    }

    static Path local(String srbPath) {
        return vault.resolve(srbPath.replaceFirst("^/+", ""));
    }

    static String join(String collection, String name) {
        return collection.endsWith("/") ? collection + name : collection + "/" + name;
    }

    static String str(List<byte[]> a, int i) {
        return new String(a.get(i));
    }

    static int num(List<byte[]> a, int i) {
        return le(ByteBuffer.wrap(a.get(i)).getInt());
    }

    static String cstr(byte[] b, int at) {
        int end = at;
        while (b[end] != 0) {
            end++;
        }
        return new String(b, at, end - at);
    }

    static int le(int i) {
        return Integer.reverseBytes(i);
    }
}
