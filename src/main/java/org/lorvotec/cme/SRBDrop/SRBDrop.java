package org.lorvotec.cme.SRBDrop;

import edu.sdsc.grid.io.MetaDataCondition;
import edu.sdsc.grid.io.MetaDataRecordList;
import edu.sdsc.grid.io.MetaDataTable;
import edu.sdsc.grid.io.local.LocalFile;
import edu.sdsc.grid.io.srb.SRBAccount;
import edu.sdsc.grid.io.srb.SRBException;
import edu.sdsc.grid.io.srb.SRBFile;
import edu.sdsc.grid.io.srb.SRBFileSystem;
import edu.sdsc.grid.io.srb.SRBMetaDataRecordList;
import edu.sdsc.grid.io.srb.SRBMetaDataSet;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.JTextArea;

/**
 * This class allows for files to be added to the SDSC Storage Resource Broker -
 * SRB. It can take file add requests from a command line, SRBDropGUI, or API.
 * The file added can all be the same (public or otherwise) and of the same
 * datatype.
 */

public class SRBDrop {

    public static void main(String args[]) throws FileNotFoundException, IOException {

        String localAddr = null;
        String localType = null;

        String dataType = null;
        boolean b_public = false;
        boolean silentOut = false;
        String remoteAddr = null;
        boolean error = false;
        String delim = null;
        boolean GUI = false;

        for (int i = 0; (i < args.length) && !error; i++)
        {
            if (args[i].trim().startsWith("-"))
            {
                // Only the second character is read, so "-Dx" is taken as -D, and a lone "-" as -?.
                char tag = args[i].trim().length() > 1 ? args[i].trim().charAt(1) : '?';
                switch (tag) {
                case 'u':
                    GUI = true;
                    break;
                case 'D':
                    // Flags that take a value step i past it, so the value is not seen again as
                    // the remote address. A value starting with "-" is refused so that the next
                    // flag is not swallowed as a value.
                    i++;
                    if ((i < args.length) && !args[i].trim().startsWith("-")) {
                        dataType = args[i];
                    }
                    else {
                        System.out.println("Must specify a datatype value after -D tag");
                        error = true;
                    }
                    break;
                case 'p':
                    b_public = true;
                    break;
                case 's':
                    System.out.println("-s (status bar) not supported");
                    error = true;
                    break;
                case 'f':
                    i++;
                    localType = "File";
                    if ((i < args.length) && !args[i].trim().startsWith("-")) {
                        localAddr = args[i];
                    }
                    else {
                        System.out.println("Must specify a path to a file after -f tag");
                        error = true;
                    }
                    break;
                case 'm':
                    i++;
                    localType = "Metadata";
                    if ((i >= args.length) || args[i].trim().startsWith("-")) {
                        System.out.println("Must specify a path to a metadata file after -m tag");
                        error = true;
                    }
                    else {
                        localAddr = args[i];
                    }
                    break;
                case 'd':
                    i++;
                    localType = "Directory";
                    if ((i < args.length) && !args[i].trim().startsWith("-")) {
                        localAddr = args[i];
                    }
                    else {
                        System.out.println("Must specify a path to a directory after -d tag");
                        error = true;
                    }
                    break;
                case 'S':
                    silentOut = true;
                    break;
                case 'c':
                    i++;
                    if ((i < args.length) && !args[i].trim().startsWith("-")) {
                        delim = args[i];
                    }
                    else {
                        System.out.println("Must specify a deliminator value after -c tag");
                        error = true;
                    }
                    break;
                case '2':
                    i++;
                    localType = "parseDirectory";
                    if ((i < args.length) && !args[i].trim().startsWith("-")) {
                        localAddr = args[i];
                    }
                    else {
                        System.out.println("Must specify a path to a directory after -2 tag");
                        error = true;
                    }
                    break;
                // -? sets error and falls through to default, which leads to the usage text below.
                // Unknown letters are ignored.
                case '?':
                    error = true;
                default:
                    break;
                }
            }
            else {
                // Any argument that does not start with "-" and is not taken as a flag value
                // becomes the remote address. When several are given, the last one wins.
                remoteAddr = args[i];
            }
        }
        // && binds tighter than ||, so -u alone starts the GUI even when parsing hit an error or
        // no addresses were given. The command-line path needs no error plus both a local and a
        // remote address.
        if (!error && remoteAddr != null && localAddr != null || GUI)
        {
            //if GUI is true, the GUI should be used instead of the
            //command line
            if (GUI)
            {
                SRBDropGUI gui = new SRBDropGUI();
                gui.show();
            }
            //else the commands should be executed from the command line
            else
            {
                SRBDrop srb = new SRBDrop();
                srb.setSilent(silentOut);

                // "=" is the metadata delimiter when -c is not given.
                if (delim == null)
                {
                    delim = "=";
                }

                // Every flag that sets localAddr also sets localType, so localType is non-null
                // here once localAddr is non-null.
                if (localType.equals("Directory")) {
                    // Directory paths are always handed on with a trailing "/".
                    if (localAddr.endsWith("/")) {
                        srb.directoryPut(localAddr, remoteAddr, b_public);
                    }
                    else {
                        srb.directoryPut(localAddr + "/", remoteAddr, b_public);
                    }
                }
                else if (localType.equals("parseDirectory")) {
                    if (localAddr.endsWith("/")) {
                        srb.parseDirectoryandPut(localAddr, remoteAddr, b_public, delim);
                    }
                    else {
                        srb.parseDirectoryandPut(localAddr + "/", remoteAddr, b_public, delim);
                    }
                }
                else if (localType.equals("File")) {
                    srb.addToSRB(localAddr, remoteAddr, b_public, dataType);
                }
                else if (localType.equals("Metadata")) {
                    srb.addMDToCollection(localAddr, remoteAddr, delim);
                }
            }
        }
        else
        {
            System.out.println("Error occurred in command line");
            System.out.println("Command line execution: \n" +
                               " SRBDrop [options] [flagsLocal] localAddress [flagsRemote] remoteAddress [endTags]\n\n" +
                               "Possible options: \n" +
                               "-u - GUI: A graphic user interface to put files \n\n"
                               + "-S - silent operation - no output to command line \n\n" +
                               "Possible flagsLocal options: \n" +
                               "-2 = localAddress is a directory in the Pathway 2 structure.\n" +
                               "-d = localAddress is a directory to parse and put into the SRB.\n" +
                               "-f = localAddress is a file to put into the SRB\n" +
                               "-m = localAddress is a metadata file\n\n" +
                               "Possible FlagsRemote on command line:\n" +
                               "-p = Make files publicly accessible\n" +
                               "-D = datatype for file\n\n" +
                               "Possible endTags\n" +
                               "-c = deliminator for metadata");
        }
    }

    private boolean b_persistant = true;
    private SRBAccount c_srbAccount;
    private SRBFileSystem srbFileSystem;
    private boolean connected = false;
    private String mdFile = null;
    boolean silent = false;
    private JTextArea GUI = null;

    /**
     * Drops the connection when the object is garbage collected.
     */
    protected void finalize() throws Throwable {
        super.finalize();

        //Automatically disconnects from srb when it is
        //garbage collected
        disconnect();
    }

    /**
     * SRBDrop - Constructor.
     * Constructor for class. If this class calls constructor, then the connection
     * to the SRB will not be open in between requests. The connection to the SRB must
     * be opened and closed for each transaction.
     */
    public SRBDrop() throws FileNotFoundException, IOException {
        // Not persistent: every public operation connects at its start and disconnects at its end.
        b_persistant = false;
        c_srbAccount = new SRBAccount();
    }

    /**
     * SRBDrop - Constructor.
     * Constructor for class. If persistant is true, the connection to the SRB
     * stays open in between requests. Otherwise it is opened and closed for
     * each transaction.
     */
    public SRBDrop(boolean persistant) throws FileNotFoundException, IOException {
        if (persistant) {
            b_persistant = true;
        }
        else {
            b_persistant = false;
        }
        c_srbAccount = new SRBAccount();
    }

    /**
     * SRBDrop - Constructor.
     * Constructor for class. The account information is read from the given
     * user authentication file. If persistant is true, the connection to the SRB
     * stays open in between requests.
     */
    public SRBDrop(boolean persistant, String userAuth) throws FileNotFoundException, IOException {
        b_persistant = persistant;
        c_srbAccount = new SRBAccount(new LocalFile(userAuth));
    }


    public SRBDrop(boolean persistant,
                   String s_host,
                   int i_port,
                   String s_userName,
                   String s_password,
                   String s_homeDirectory,
                   String s_mdasDomainName,
                   String s_defaultStorageResource) throws FileNotFoundException, IOException {
        b_persistant = persistant;
        c_srbAccount = new SRBAccount(
                s_host,
                i_port,
                s_userName,
                s_password,
                s_homeDirectory,
                s_mdasDomainName,
                s_defaultStorageResource);

    }

    /**
     * Sets the print out to silent or not. If true, nothing will be printed to the
     * commandline. If false, will be printed.
     */
    public void setSilent(boolean s)
    {
        silent = s;
    }

    /**
     * Sets the GUI output stream
     */
    public void setGUI(JTextArea output)
    {
        GUI = output;
    }

    /**
     * Writes the message to stdout, or to the GUI text area if one is set
     */
    private void writeOut(String msg)
    {
	// Silent mode suppresses every message, errors included. When a text area is set, output goes
	// there instead of stdout.
	if (!silent)
	{
            if (GUI == null)
            {
                System.out.println(msg);
            }
            else
            {
                GUI.append(msg + "\n");
                GUI.repaint();
            }
	}
    }

    /**
     * parseDirectoryandPut(String, String, boolean, String) throws IOException - Method.
     * This method is given a local directory address, a remote directory address,
     * a public flag and a metadata deliminator. The local directory is parsed
     * recursively and its files are put into the SRB. Files starting with IN, in or
     * pointsource are put in remote address / input, files starting with SS or ss
     * are put in remote address / output, and all other files are put in the remote
     * address. A file starting with MD or md is taken as the metadata file, and its
     * metadata is added to the remote collection.
     * @param localAddr is a local directory in Pathway Structure
     * @param remoteDir is the remote address to be put
     */
    public void parseDirectoryandPut(String localAddr, String remoteDir, boolean b_public, String s_delim) throws IOException {
        if (b_public) {
            writeOut("Parsing directory: " + localAddr + " and putting in remote Address: " + remoteDir +
                               ". The files are public.");
        }
        else {
            writeOut("Parsing directory: " + localAddr + " and putting in remote Address: " + remoteDir +
                               ". The files are NOT public.");
        }
        //connect to srb
        connect();
        // mdFile is cleared so that only an MD or md file met in this walk is applied.
        mdFile = null;
        // When not persistent, each addToSRB call disconnects after its file, and the next call
        // reconnects.
        parseFiles(localAddr, remoteDir, b_public);
        // Metadata is applied only after all files are put, so addMD reaches every file now
        // present under remoteDir. A directory with no MD or md file gets no metadata.
        if (mdFile != null) {
            addMDToCollection(mdFile, remoteDir, s_delim);
        }
        writeOut("Finished.");
        if (!b_persistant) {
            disconnect();
        }
    }

    /**
     * Recursively walks a local directory and puts each file under remoteDir, choosing the
     * sub-collection from the file name's prefix.
     */
    private void parseFiles(String localAddr, String remoteDir, boolean b_public) throws IOException {
        // Strips one trailing "/" so that children are joined as localAddr + "/" + name. For
        // example, "/data/run/" becomes "/data/run", and a child then becomes "/data/run/IN1".
        if (localAddr.trim().endsWith("/")) {
            localAddr = localAddr.trim().substring(0, localAddr.length() - 1);
        }
        LocalFile ptr = new LocalFile(localAddr);
        String[] list = ptr.list();
        for (int i = 0; i < list.length; i++) {
            LocalFile child = new LocalFile(localAddr + "/" + list[i]);
            if (child.isDirectory()) {
                //this is a directory, must make recursive call
                parseFiles(child.getAbsolutePath(), remoteDir, b_public);
            }
            else {
                // Names are sorted by prefix in this order, and the tests are case sensitive.
                // "INvel" and "pointsource.dat" go to remoteDir/input/, and "ss01" goes to
                // remoteDir/output/. Names starting "In" or "Md" fall to the last branch. Files
                // from subdirectories land under the same remoteDir, not under a matching
                // sub-collection.
                if (child.getName().startsWith("IN") || child.getName().startsWith("in") || child.getName().startsWith(
                        "pointsource")) {
                    addToSRB(child.getAbsolutePath(), remoteDir + "/input/" + child.getName(), b_public, null);
                }
                else if (child.getName().startsWith("MD") || child.getName().startsWith("md")) {
                    // mdFile holds the last MD or md file met during the walk, and
                    // parseDirectoryandPut reads it afterwards. parseDirectoryandPut clears it before
                    // each walk.
                    mdFile = child.getAbsolutePath();
                    addToSRB(child.getAbsolutePath(), remoteDir + "/" + child.getName(), b_public, null);
                }
                else if (child.getName().startsWith("SS") || child.getName().startsWith("ss")) {
                    addToSRB(child.getAbsolutePath(), remoteDir + "/output/" + child.getName(), b_public, null);
                }
                else {
                    addToSRB(child.getAbsolutePath(), remoteDir + "/" + child.getName(), b_public, null);
                }

            }
        }
    }

    /**
     * directoryPut(String localAddr, String remoteDir, boolean b_public) throws IOException - Method.
     * This method is given a local directory address and a remote directory address.
     * The local directory is put into the SRB at the remote address.
     * @param localAddr is a local directory
     * @param remoteDir is the remote address to be put
     */
    public void directoryPut(String localAddr, String remoteDir, boolean b_public) throws IOException {
        if (b_public) {
            writeOut("Adding directory: " + localAddr + " and putting in remote Address: " + remoteDir +
                               ". The files are public.");
        }
        else {
            writeOut("Adding directory: " + localAddr + " and putting in remote Address: " + remoteDir +
                               ". The files are NOT public.");
        }
        connect();
        addToSRB(localAddr, remoteDir, b_public, null);
        if (!b_persistant) {
            disconnect();
        }
    }

    /**
     * verifyDirectoryStructure(String remoteAddr) - Method. This is given a string
     * of a remote Address. The String must start with the home directory of the
     * SRB. This will traverse the SRB directory structure to the given remote
     * address. All missing directories before the last element of the address
     * are made to complete the structure. If a directory already exists, it will
     * not be changed.
     */
    private void verifyDirectoryStructure(String remoteAddr) {
        //determine the number of directories in the File
        boolean isDir = false;
        if (remoteAddr.endsWith("/")) {
            isDir = true;
        }
        String[] splitFile = remoteAddr.split("/");
        String curString = "";
        int i = 0;
        // A leading "/" gives an empty first element. Skipping it keeps curString from starting
        // with "//".
        if (splitFile[0].equals("")) {
            i++;
        }
        int length = splitFile.length;
        if (!isDir) {
            length--;
        }
        // Walks the path one element at a time and creates each missing collection except the last
        // element. For "/home/a/b/f.txt" the split gives "", "home", "a", "b" and "f.txt", so
        // /home, /home/a and /home/a/b are made if absent and f.txt is left for the copy.
        // An address ending in "/" names a collection, so for "/home/a/" the split ends at "a" and
        // /home/a is made as well.
        for (; i < splitFile.length; i++) {
            curString = curString + "/" + splitFile[i];
            SRBFile tempFile = new SRBFile(srbFileSystem, curString);
            if (i < length) {
                if (!tempFile.exists()) {
                    tempFile.mkdir();
                }
            }
        }
    }

    /**
     * parseMD(String localAddr, String s_delim) - Method.
     * This parses the metadata file corresponding to the local address and
     * returns a double array of fields and values. The deliminator must not
     * be used in the metadata or there will be a parsing error. Lines starting
     * with # and empty lines are skipped.
     * <p>Possible errors: May not be able to open up the local metadata file,
     * in which case the IOException is thrown to the caller.</p>
     * @param localAddr is the file to be open and parsed.
     * @param s_delim is the string that deliminates field and data
     * @return an array of metadata values
     */
    private String[][] parseMD(String localAddr, String s_delim) throws IOException {
        try {
            BufferedReader inputfile = new BufferedReader(new FileReader(localAddr));
            String read;
            Vector result = new Vector();
            // Reading stops the first time ready() reports no buffered input. An empty file gives
            // a zero-length array. Each line is trimmed before it is checked.
            if (inputfile.ready()) {
                read = inputfile.readLine().trim();
            }
            else {
                read = null;
            }

            while (read != null) {
                // Only lines containing s_delim are kept. s_delim is quoted, so split treats it as
                // plain text as indexOf does, and "run=" keeps its empty value. For "dt=0.1" with
                // "=", the pair is {"dt", "0.1"}, and any fields after the second are dropped.
                if (!read.startsWith("#") && !read.equals("") && read.indexOf(s_delim) != -1) {
                    String[] split = read.split(Pattern.quote(s_delim), -1);
                    result.add(split);
                }
                if (inputfile.ready()) {
                    read = inputfile.readLine().trim();
                }
                else {
                    read = null;
                }
            }
            inputfile.close();
            // Each row holds exactly a name and a value, in file order.
            String[][] md = new String[result.size()][2];
            for (int i = 0; i < result.size(); i++) {
                md[i][0] = ( (String[]) result.get(i))[0];
                md[i][1] = ( (String[]) result.get(i))[1];
            }
            return md;
        }
        catch (IOException e) {
            // An unreadable file is handed on, as the callers cannot add metadata from it.
            throw e;
        }
    }

    /**
     * addMDToCollection(String, String, String) throws IOException - Method.
     * This method takes a metadata file and puts its data into the given remote
     * Address. All data in the file must be name value pairs related by the s_delim
     * @param s_MDFile local address of metadata file
     * @param s_remoteAddr remote addressed to be added to
     * @param s_delim value that seperates name value pairs
     */
    public boolean addMDToCollection(String s_MDFile, String s_remoteAddr, String s_delim) throws IOException {
        connect();

        String metadata[][] = parseMD(s_MDFile, s_delim);
        // Every pair is set with the EQUAL operator.
        int[] operators = new int[metadata.length];
        for (int i = 0; i < metadata.length; i++) {
            operators[i] = MetaDataCondition.EQUAL;
        }
        MetaDataTable metaDataTable = new MetaDataTable(operators, metadata);
        // The pairs go into the "definable metadata for files" field set.
        MetaDataRecordList rl = new SRBMetaDataRecordList(SRBMetaDataSet.getField("definable metadata for files"), metaDataTable);

        // When given a collection, the same record list is applied to every file beneath it.
        addMD(rl, new SRBFile(srbFileSystem, s_remoteAddr));
        if (!b_persistant) {
            disconnect();
        }
        return true;
    }

    //this function is recursive
    private void addMD(MetaDataRecordList md, SRBFile c_srbFile) throws IOException {
        writeOut("Adding Metadata to: " + c_srbFile.getName());
        if (c_srbFile.isDirectory()) {
            String[] childFiles = c_srbFile.list();
            for (int i = 0; i < childFiles.length; i++) {
                addMD(md, new SRBFile(srbFileSystem,
                                      c_srbFile.getAbsolutePath() + "/" +
                                      childFiles[i]));
            }
        }
        else {
            c_srbFile.modifyMetaData(md);
        }
    }

    /**
     * addMDToFile(String, String, String) throws IOException - Method.
     * This method adds the metadata file s_MDFile to the remote Address of a file
     * @param s_MDFile local address of metadata file
     * @param s_remoteAddr remote address to be added to
     * @param s_delim value that seperates name and value pairs
     */
    public boolean addMDToFile(String s_MDFile, String s_remoteAddr, String s_delim) throws IOException {
        connect();
        try {
            SRBFile c_srbFile = new SRBFile(srbFileSystem, s_remoteAddr);
            // Only an existing file is accepted. A collection or a missing path returns false
            // after the message.
            if (!c_srbFile.isFile()) {
                if (!b_persistant) {
                    disconnect();
                }
                writeOut("Remote Address was not a file. " + s_remoteAddr);
                return false;
            }
            String[][] metadata = parseMD(s_MDFile, s_delim);
            int[] operators = new int[metadata.length];
            for (int i = 0; i < metadata.length; i++) {
                operators[i] = MetaDataCondition.EQUAL;
            }
            MetaDataTable metaDataTable = new MetaDataTable(operators, metadata);
            // Same record construction as in addMDToCollection, applied to this one file only.
            MetaDataRecordList rl = new SRBMetaDataRecordList(SRBMetaDataSet.getField("definable metadata for files"), metaDataTable);
            c_srbFile.modifyMetaData(rl);
            writeOut("Adding Metadata to: " + s_remoteAddr);
        }
        catch (Exception e) {
            writeOut("Error occurred when adding Metadata to file: " + s_remoteAddr);
            disconnect();
            throw e;
        }
        if (!b_persistant) {
            disconnect();
        }
        return true;
    }

    /**
     * addToSRB(String, String, boolean, boolean, String) throws
     * NullPointerException, IOException - Method.
     * This method takes a local address and puts a file into the srb at remote
     * address. The method takes booleans for whether or not field is public (true)
     * or can only be accessed by the owner (false). The status bit is not functional
     * at this time.
     * @param s_localFile is the local address of a file
     * @param s_remoteAddr is the remote address to be put
     * @param b_public if true, then the file has public access
     * @param b_showStatus not functional
     * @param s_dataType datatype given to the file if it is valid
     */
    private boolean addToSRB(String s_localFile, String s_remoteAddr, boolean b_public, boolean b_showStatus,
                             String s_dataType)
            throws NullPointerException, IOException {
        connect();
	if (b_public)
        {
            writeOut("Adding " + s_localFile + " to SRB location: " + s_remoteAddr + ". Files will be public.");
	}
	else
	{
            writeOut("Adding " + s_localFile + " to SRB location: " + s_remoteAddr + ". Files will NOT be public.");
	}
        // Parent collections are made first so that the copy has somewhere to land.
        verifyDirectoryStructure(s_remoteAddr);

        try
        {
            LocalFile c_localFile = new LocalFile(s_localFile);
            SRBFile c_srbFile = new SRBFile(srbFileSystem, s_remoteAddr);
            c_srbFile.copyFrom(c_localFile);

            if (b_public)
            {
                String permission =  "r";
                String newUserName = "public";
                String newMdasDomain = "scec";
                // Public means read permission for user "public" in domain "scec".
                c_srbFile.changePermissions(permission, newUserName, newMdasDomain);
            }
            // A null type is not in the list, so it is skipped with no message. A type not in the
            // list is reported, but the copied file stays.
            if (datatypeIsValid(s_dataType))
            {
                c_srbFile.setDataType(s_dataType);
            }
            else if (s_dataType != null)
            {
                writeOut("Error: dataType is invalid. Must be a data type listed in the README.");
            }
        }
        catch (Exception e)
        {
            // Any exception in the copy, permission or type step is reported here and the
            // connection dropped. It is not rethrown; false tells the caller.
            writeOut("Error occurred when adding " + s_localFile + " to SRB location: " + s_remoteAddr);
            disconnect();
            return false;
        }
        if (!b_persistant) {
            disconnect();
        }
        return true;
    }

    /**
     * addToSRB(String, String, boolean, String) throws
     * NullPointerException, IOException - Method. This method does not check for
     * status towards the SRB.
     */
    public boolean addToSRB(String s_localFile, String s_remoteAddr, boolean b_public, String s_dataType)
            throws NullPointerException,
            IOException {
        // Passes false for the status flag.
        return addToSRB(s_localFile, s_remoteAddr, b_public, false, s_dataType);
    }

    public boolean addToSRB(String s_localFile, String s_remoteAddr, String s_dataType) throws NullPointerException,
            IOException {
        // Files put through this overload are never public.
        return addToSRB(s_localFile, s_remoteAddr, false, s_dataType);
    }

    /**
     * connect(void) - Method.
     * Sets the necessary fields to initiate a connection to the SRB. If the connection
     * is not open, a new connection is made with the attributes specifed by the
     * SRBAccount variable c_srbAccount. A failure is thrown to the caller as the IOException
     * that JARGON gave. Typically there is a problem with the account information.
     * @return true - indicates success.
     */
    private boolean connect() throws IOException {
        // Returns true without doing anything once connected. connected is set before the file
        // system is made, so a failure resets it to false and the next call tries again.
        if (!connected) {
            try {
                connected = true;
                // The version is set on SRBAccount as a whole before each new SRBFileSystem is
                // made.
                SRBAccount.setVersion(SRBAccount.SRB_VERSION_2);
                srbFileSystem = new SRBFileSystem(c_srbAccount);
            }
            catch (SRBException e) {
                connected = false;
                throw e;
            }
            catch (IOException e) {
                connected = false;
                throw e;
            }
        }
        return true;
    }

    /**
     * disconnect(void) - Method.
     * Closes the connection to the SRB and drops the file system reference.
     */
    private boolean disconnect() throws IOException {
        // The next connect() makes a new SRBFileSystem.
        connected = false;
        if (srbFileSystem != null) {
            srbFileSystem.close();
        }
        srbFileSystem = null;
        return true;
    }

    /**
     * datatypeIsValid(String) - Method.
     * Returns whether or not the provided datatype is a valid datatype that SRB can
     * accept. The list of valid datatypes is in README.
     * @param s_dataType datatype to be checked for validity
     * @return true if datatype is valid, else false
     */
    private boolean datatypeIsValid(String s_dataType) {
        Vector list = validTypeList();
        // Vector.indexOf compares with equals, so the match is exact, including case and inner
        // spacing. null never matches.
        if (list.indexOf(s_dataType) != -1) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * validTypeList() - method.
     * Returns a list of strings of all the datatype names that are valid for use with
     * the addToSRB() method.
     * @return a vector of all datatype names that are valid
     */
    public static Vector validTypeList() {
        // A new Vector is built on every call, so a caller may change the returned list without
        // affecting later checks.
        Vector stringList = new Vector();
        //filled with strings of trace-type's
        stringList.add("AIX  DLL");
        stringList.add("AIX Executable");
        stringList.add("AVI");
        stringList.add("C code");
        stringList.add("C include file");
        stringList.add("Cray DLL");
        stringList.add("Cray Executable");
        stringList.add("DICOM image");
        stringList.add("DLL");
        stringList.add("DVI format");
        stringList.add("Document");
        stringList.add("Excel Spread Sheet");
        stringList.add("Executable");
        stringList.add("FITS image");
        stringList.add("LaTeX format");
        stringList.add("MPEG");
        stringList.add("MPEG 3 Movie");
        stringList.add("MPEG Movie");
        stringList.add("MSWord Document");
        stringList.add("Mac DLL");
        stringList.add("Mac Executable");
        stringList.add("Mac OSX Executable");
        stringList.add("Movie");
        stringList.add("NSF Award Abstracts");
        stringList.add("NT DLL");
        stringList.add("NT Executable");
        stringList.add("PDF Document");
        stringList.add("Postscript format");
        stringList.add("Power Point Slide");
        stringList.add("Quicktime Movie");
        stringList.add("SGI DLL");
        stringList.add("SGI Executable");
        stringList.add("SGML File");
        stringList.add("SQL script");
        stringList.add("Slide");
        stringList.add("Solaris DLL");
        stringList.add("Solaris Executable");
        stringList.add("Spread Sheet");
        stringList.add("Troff format");
        stringList.add("URL");
        stringList.add("Wave Audio");
        stringList.add("Word format");
        stringList.add("ascii compressed Huffman");
        stringList.add("ascii compressed Lempel-Ziv");
        stringList.add("ascii text");
        stringList.add("audio streams");
        stringList.add("binary file");
        stringList.add("compressed PDB file");
        stringList.add("compressed file");
        stringList.add("compressed mmCIF file");
        stringList.add("compressed tar file");
        stringList.add("data file");
        stringList.add("database");
        stringList.add("database shadow object");
        stringList.add("datascope data");
        stringList.add("deleted");
        stringList.add("directory shadow object");
        stringList.add("ebcdic compressed Huffman");
        stringList.add("ebcdic compressed Lempel-Ziv");
        stringList.add("ebcdic text");
        stringList.add("email");
        stringList.add("fig image");
        stringList.add("fortran code");
        stringList.add("generic");
        stringList.add("gif image");
        stringList.add("home");
        stringList.add("html");
        stringList.add("image");
        stringList.add("java code");
        stringList.add("jpeg image");
        stringList.add("level1");
        stringList.add("level2");
        stringList.add("level3");
        stringList.add("level4");
        stringList.add("library code");
        stringList.add("link code");
        stringList.add("object code");
        stringList.add("orb data");
        stringList.add("pbm image");
        stringList.add("perl script");
        stringList.add("ppm image");
        stringList.add("print-format");
        stringList.add("printout");
        stringList.add("program code");
        stringList.add("realAudio");
        stringList.add("realVideo");
        stringList.add("shadow object");
        stringList.add("streams");
        stringList.add("tar file");
        stringList.add("tcl script");
        stringList.add("text");
        stringList.add("tiff image");
        stringList.add("uuencoded tiff");
        stringList.add("video streams");
        stringList.add("xml");
        return stringList;
    }
}
