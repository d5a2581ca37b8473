package com.intellij.ide.licensing;

/** The licensing context a licence store is made for (the store only keeps it). */
public interface ActionContext2 {
}
