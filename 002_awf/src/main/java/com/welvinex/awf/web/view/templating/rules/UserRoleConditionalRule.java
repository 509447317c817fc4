package com.welvinex.awf.web.view.templating.rules;

import com.welvinex.awf.security.policy.spring.FrameworkUserDetails;
import com.welvinex.awf.security.policy.spring.SecurityUtils;
import com.welvinex.awf.web.view.templating.ConditionalRule;
import com.welvinex.awf.web.view.templating.ProcessingContext;
import com.welvinex.awf.web.view.templating.support.TemplatingUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.springframework.security.core.GrantedAuthority;

/**
 * Accepts, if current user has some of the specified roles assigned 
 */
public class UserRoleConditionalRule implements ConditionalRule {

	/**
	 * Default roles parameter.
	 */
	public static final String DEFAULT_ROLES_PARAMETER = "roles";
	
	/**
	 * Delimiters which can be used in roles specification to delimit individual
	 * roles names from list of roles.
	 */
	public static final String ROLE_DELIMITERS = ",; \n\t";
	
	/**
	 * "roles" parameter name.
	 */
	private String rolesParameter = DEFAULT_ROLES_PARAMETER;
	
	/**
	 * Set of roles enclosed, one of which must be used to accept user.
	 */
	private Set<String> acceptedRolesSet = new HashSet<String>();
	
	public void setRolesParameter(String rolesParameter) {
		this.rolesParameter = rolesParameter;
	}
	
	/**
	 * Current parameter name in which we search for enclosed roles list.
	 * 
	 * @return parameter name
	 */
	protected String getRolesParameter() {
		return this.rolesParameter;
	}

	/**
	 * Adds to the same set that init fills, so these roles are accepted whatever the "roles"
	 * parameter lists. A null array throws NullPointerException.
	 */
	public void setSuperUserRoles(String[] roles) {
		for(int i = 0; i < roles.length; i++) {
			acceptedRolesSet.add(roles[i]);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void init(Map<String, String> parameters) {
		// A value that is not a String throws ClassCastException.
		String roles = parameters.get(getRolesParameter());
		if (roles == null) {
			throw new IllegalArgumentException("Expected parameter '" + getRolesParameter()
					+ "' to contain allowed rolesArray.");
		}

		// trim roles list
		roles = roles.trim();
		String[] rolesArray = TemplatingUtils.tokenizeToStringArray(roles, ROLE_DELIMITERS);

		// Roles are only added, never cleared, so repeated init calls accumulate roles. Duplicates
		// collapse in the set.
		for(int i = 0; i < rolesArray.length; i++) {
			acceptedRolesSet.add(rolesArray[i]);
		}
	}

	/**
	 * Evaluates this condition against current request, returns true if the
	 * logged in user has one of the accepted roles.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public boolean evaluate(ProcessingContext processingCtx) {
		// Users who are not logged in are rejected before any authorities are read.
		if (!SecurityUtils.isUserLoggedIn()) {
			return false;
		}
		FrameworkUserDetails userDetails = SecurityUtils.getUserDetails();
		Collection<? extends GrantedAuthority> authorities = userDetails.getAuthorities();
		for(GrantedAuthority grantedAuthority : authorities) {
			// The first matching authority accepts the user. Matching is exact, case-sensitive
			// string equality on the authority name.
			if (acceptsRole(grantedAuthority.getAuthority())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Subclasses can override this to change how a role matches.
	 */
	protected boolean acceptsRole(String role) {
		return this.acceptedRolesSet.contains(role);
	}
}
