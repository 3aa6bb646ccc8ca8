package com.ibm.tivoli.monitoring.install.cmdline;

import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Host and process helpers of the install tools.
 */
public class Utils {

    public static String getHostName() throws UnknownHostException {
        return InetAddress.getLocalHost().getHostName();
    }

    /**
     * Runs the command, split at blanks, waits for it and returns its exit code.
     */
    public static int execCmd(String cmd) throws IOException, InterruptedException {
        RAS.entry(RASLevel.DEBUG_MID, cmd);
        int rc = Runtime.getRuntime().exec(cmd).waitFor();
        RAS.exit(RASLevel.DEBUG_MID, rc);
        return rc;
    }
}
