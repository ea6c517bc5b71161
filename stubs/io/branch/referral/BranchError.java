// Stand-in for the Branch SDK's BranchError (the local link generation never fails).
package io.branch.referral;

public class BranchError {
}
