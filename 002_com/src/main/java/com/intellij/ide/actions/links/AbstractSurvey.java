package com.intellij.ide.actions.links;

import com.intellij.ide.codewithme.proxy.ClientSession;
import com.intellij.ide.confirm.ActionNameResolver;
import com.intellij.ide.confirm.LicenseContext;

/**
 * The base of the session's link handlers and tip managers: the contexts, the name resolver (or consent state) and
 * the session each is made for (its members are reached through the hidden member access).
 */
abstract class AbstractSurvey {
    final Object context;
    final Object scope;
    final Object resolver;
    final ClientSession session;
    final LicenseContext licenseContext;

    AbstractSurvey(com.intellij.ide.actions.ActionContext context, com.intellij.ide.actions.ActionContext2 scope,
                   ActionNameResolver resolver, ClientSession session, long key, LicenseContext licenseContext) {
        this((Object) context, scope, resolver, session, licenseContext);
    }

    AbstractSurvey(com.intellij.ide.confirm.ActionContext context, com.intellij.ide.confirm.ActionScope scope,
                   com.intellij.ide.confirm.actions.ConsentState state, ClientSession session, long key,
                   LicenseContext licenseContext) {
        this((Object) context, scope, state, session, licenseContext);
    }

    AbstractSurvey(com.intellij.ide.feedback.ActionContext context, com.intellij.ide.feedback.Edition edition,
                   ActionNameResolver resolver, ClientSession session, long key, LicenseContext licenseContext) {
        this((Object) context, edition, resolver, session, licenseContext);
    }

    AbstractSurvey(com.intellij.ide.registration.ActionContext context, com.intellij.ide.actions.ActionContext2 product,
                   ActionNameResolver resolver, ClientSession session, long key,
                   com.intellij.ide.registration.dialog.DialogMode mode) {
        this((Object) context, product, resolver, session, null);
    }

    private AbstractSurvey(Object context, Object scope, Object resolver, ClientSession session, LicenseContext licenseContext) {
        this.context = context;
        this.scope = scope;
        this.resolver = resolver;
        this.session = session;
        this.licenseContext = licenseContext;
    }
}
