/*
 * One shared instance fetches the login mapper plug-in on first use and then reuses it for every
 * mapping.
 */
package oracle.iam.platform.auth.impl;

import oracle.iam.platform.auth.api.LoginMapper;
import oracle.iam.platform.auth.exception.MappingException;
import oracle.iam.platform.pluginframework.PluginException;
import oracle.iam.platform.pluginframework.PluginFramework;

/**
 * Maps JAAS users to OIM users through the login mapper plug-in, SSOLoginIDMapper.
 */
public class MappingUtil {

    private static final MappingUtil INSTANCE = new MappingUtil();
    /**
     * volatile makes the stored mapper visible to other threads without locking.
     */
    private volatile LoginMapper mapper;

    public static MappingUtil getInstance() {
        return INSTANCE;
    }

    public String getOIMUser(String jaasUser) throws MappingException, PluginException {
        if (mapper == null) {
            // If the plug-in lookup throws, mapper stays null and the next call tries again.
            mapper = (LoginMapper) PluginFramework.getPluginRegistry().getPluginInstance(LoginMapper.class.getName(),
                    SSOLoginIDMapper.class.getName());
        }
        return mapper.getOIMUserID(jaasUser);
    }
}
