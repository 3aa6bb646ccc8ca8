/*
 * Finds and runs the custom configuration class an agent registers, reading the registration
 * properties again from the context class loader on every call. isCustomXaExist and isXAforLocal
 * only read the registration. getConfig and putConfig load the named class by reflection, create
 * it with its no-argument constructor and call the method of the same name on it. A product with
 * no registration resource gets empty properties, so it has no class and is not local.
 */
package com.ibm.tivoli.monitoring.deployment.config;

import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Properties;

/**
 * Calls the custom configuration class (XA) that an agent registers in the class-path resource
 * xa/&lt;pc&gt;.properties: class=, platforms= (arch codes, empty for all), local=true.
 */
public class XaInvoker {

    public boolean isCustomXaExist(String cfgFile, String prodCode, String arch) throws IOException {
        RAS.entry(RASLevel.DEBUG_MID, cfgFile, prodCode, arch);
        Properties xa = getRegistration(prodCode);
        // An empty or missing platforms= entry, or a null arch, means any platform. The list is
        // lower-cased and split on commas with their spaces, so platforms=A, b with arch B gives
        // [a, b], which contains b, and the result is true.
        String platforms = xa.getProperty("platforms", "").trim().toLowerCase();
        boolean exists = xa.getProperty("class") != null && (platforms.length() == 0 || arch == null
                || Arrays.asList(platforms.split("\\s*,\\s*")).contains(arch.toLowerCase()));
        RAS.exit(RASLevel.DEBUG_MID, exists);
        return exists;
    }

    public boolean isXAforLocal(String prodCode) throws IOException {
        return "true".equals(getRegistration(prodCode).getProperty("local"));
    }

    public void getConfig(String cfgFile, String prodCode, String host, AgentConfig config) throws IOException {
        invoke("getConfig", cfgFile, prodCode, host, config);
    }

    public void putConfig(String cfgFile, String prodCode, String host, AgentConfig config) throws IOException {
        invoke("putConfig", cfgFile, prodCode, host, config);
    }

    private Properties getRegistration(String prodCode) throws IOException {
        Properties xa = new Properties();
        InputStream in = Thread.currentThread().getContextClassLoader()
                .getResourceAsStream("xa/" + prodCode + ".properties");
        if (in != null) {
            try {
                xa.load(in);
            } finally {
                in.close();
            }
        }
        return xa;
    }

    private void invoke(String method, String cfgFile, String prodCode, String host, AgentConfig config)
            throws IOException {
        RAS.entry(RASLevel.DEBUG_MID, method, cfgFile, prodCode, host);
        try {
            // The product code only selects the registration and is not passed on. The target
            // method must take (String, String, AgentConfig) and receives cfgFile, host and
            // config.
            Class<?> xaClass = Class.forName(getRegistration(prodCode).getProperty("class"), true,
                    Thread.currentThread().getContextClassLoader());
            xaClass.getMethod(method, String.class, String.class, AgentConfig.class)
                    .invoke(xaClass.newInstance(), cfgFile, host, config);
        } catch (InvocationTargetException e) {
            RAS.exception(e);
            throw new IOException(e.getCause().getMessage(), e.getCause());
        } catch (ReflectiveOperationException | RuntimeException e) {
            RAS.exception(e);
            throw new IOException(e.toString(), e);
        }
        RAS.exit(RASLevel.DEBUG_MID);
    }
}
