/*
 * Stand-in for the agent's native error library jmx_error (on NT it reported to the event
 * log): Agent.errorHandler writes the error code, the error text and the service name to
 * standard error. Built for this machine as <rootPath>/lib/win32/jmx_error.dll, the file
 * the Agent loads.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_ibm_btobi_management_framework_agent_Agent_errorHandler
  (JNIEnv *env, jobject agent, jlong errorCode, jstring errorDump, jstring serviceName)
{
  const char *dump = errorDump ? (*env)->GetStringUTFChars(env, errorDump, NULL) : NULL;
  const char *name = serviceName ? (*env)->GetStringUTFChars(env, serviceName, NULL) : NULL;

  fprintf(stderr, "%s: error 0x%llx: %s\n", name ? name : "", (unsigned long long) errorCode, dump ? dump : "");
  fflush(stderr);

  if (dump) (*env)->ReleaseStringUTFChars(env, errorDump, dump);
  if (name) (*env)->ReleaseStringUTFChars(env, serviceName, name);
}
