/*
 * Stand-in for the identity password-flow library (IPF), which no registry serves: only what this
 * project calls.
 */
package oracle.idm.common.ipf.dpi;

import oracle.idm.common.ipf.api.IpfApi;

/**
 * The names of the attributes that hold a user's well-known data in an identity store.
 */
public interface WellKnownSchemaAttributes {

    IpfApi.Mode getMode();

    String getCommonIdAttr();

    String getLoginIdAttr();

    String getFirstNameAttr();

    String getLastNameAttr();

    String getEmailAttr();

    String getChallengeQuestionsAttr();

    String getChallengeResponsesAttr();
}
