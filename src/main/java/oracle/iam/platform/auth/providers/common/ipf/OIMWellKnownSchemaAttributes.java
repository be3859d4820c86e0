package oracle.iam.platform.auth.providers.common.ipf;

import oracle.idm.common.ipf.api.IpfApi;
import oracle.idm.common.ipf.dpi.WellKnownSchemaAttributes;

/**
 * Holds the IPF mode and the identity store attribute names handed to the IPF API. Values are set
 * only in the constructor, and there are no setters.
 */
public class OIMWellKnownSchemaAttributes implements WellKnownSchemaAttributes {

    /**
     * ORACLE is kept when the constructor receives a null or empty mode.
     */
    private IpfApi.Mode mode = IpfApi.Mode.ORACLE;
    private String
            loginIdAttr                 = null,
            commonIdAttr                = null,
            firstNameAttr               = null,
            lastNameAttr                = null,
            emailAttr                   = null,
            challengeQuestionsAttr      = null,
            challengeAnswersAttr        = null;

    /**
     * Any attribute name may be null, and its getter then returns null. The resolver passes null
     * for both challenge attributes.
     */
    public OIMWellKnownSchemaAttributes(String mode, 
            String loginIdAttr, 
            String commonIdAttr, 
            String firstNameAttr,
            String lastNameAttr,
            String emailAttr,
            String challengeQuestionsAttr,
            String challengeAnswersAttr) {

        // A non-empty mode must match an IpfApi.Mode constant name exactly, case included, or
        // Enum.valueOf throws IllegalArgumentException.
        if (mode != null && !"".equals(mode))
            this.mode = IpfApi.Mode.valueOf(mode);

        this.loginIdAttr = loginIdAttr;
        this.commonIdAttr = commonIdAttr;
        this.firstNameAttr = firstNameAttr;
        this.lastNameAttr = lastNameAttr;
        this.emailAttr = emailAttr;
        this.challengeQuestionsAttr = challengeQuestionsAttr;
        this.challengeAnswersAttr = challengeAnswersAttr;
    }
    /**
     * The mode of the identity for which the schema is required.
     *
     * @return  The mode for which this Schema was obtained.
     */
    @Override
    public IpfApi.Mode getMode() {
        return mode;
    }

    /**
     * The attribute which holds a unique identifier for the user.
     *
     * @return  The commonIdAttr for the current user store.
     */
    @Override
    public String getCommonIdAttr() {
        return commonIdAttr;
    }

    /**
     * The resolver searches for users by this attribute.
     */
    @Override
    public String getLoginIdAttr() {
        return loginIdAttr;
    }

    /**
     * The attribute within the identity store which holds the associated
     * user's first name.
     *
     * @return  The name of the attribute within the identity store that is
     *          known to contain the user's first name.
     */
    @Override
    public String getFirstNameAttr() {
        return firstNameAttr;
    }

    /**
     * The attribute within the identity store which holds the associated
     * user's last name.
     *
     * @return  The name of the attribute within the identity store that is
     *          known to contain the user's last name.
     */
    @Override
    public String getLastNameAttr() {
        return lastNameAttr;
    }

    /**
     * The attribute within the identity store which holds the associated
     * user's email address.
     *
     * @return  The name of the attribute within the identity store that is
     *          known to contain the user's email address.
     */
    @Override
    public String getEmailAttr() {
        return emailAttr;
    }

    /**
     * The attribute within the identity store which holds the associated
     * user's mnemonic questions for resetting their password set.
     *
     * @return  The name of the attribute within the identity store that is
     *          known to contain the user's selected mnemonic questions for resetting
     *          their password.
     */
    @Override
    public String getChallengeQuestionsAttr() {
        return challengeQuestionsAttr;
    }

    /**
     * The attribute within the identity store which holds the associated
     * user's mnemonic questions answers for resetting password.
     *
     * @return  The name of the attribute within the identity store that is
     *          known to contain the user's answers to selected mnemonic questions.
     */
    @Override
    public String getChallengeResponsesAttr() {
        // Returns the value given as the challengeAnswersAttr constructor argument.
        return challengeAnswersAttr;
    }
}
