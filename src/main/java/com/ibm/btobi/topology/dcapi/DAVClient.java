package com.ibm.btobi.topology.dcapi;

import com.ibm.btobi.trace.TraceFactory;
import com.ibm.btobi.trace.Tracer;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Client of the WebDAV collection that holds the topology files. Files are copied to and from
 * a local repository directory. A check out takes an exclusive write lock on the server; its
 * lock token is kept in the repository directory (file name plus ".lock"), so the client that
 * holds it, in this or a later run, is the one working with that directory.
 */
public class DAVClient
{
  private static final Pattern LOCK_TOKEN = Pattern.compile("locktoken>\\s*<(?:\\w+:)?href>([^<]+)<");

  private String url = null;
  private File repository = null;
  private String username = null;
  private String authorization = null;
  private HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

  protected Tracer tracer = TraceFactory.getCachedTracer("TOPOLOGY_SERVICE");

  /**
   * @param url the URL of the collection, for example http://127.0.0.1:18080/topology
   * @param repository the local directory of the files
   * @exception DAVClientException if the URL is not valid.
   */
  public DAVClient(String url, String repository, String username, String password) throws DAVClientException
  {
    try {
      this.url = URI.create(url.endsWith("/") ? url : url + "/").toString();
    } catch (IllegalArgumentException e) {
      throw new DAVClientException(0, "Invalid WebDAV URL " + url + ": " + e.getMessage());
    }
    this.repository = new File(repository);
    this.username = username;
    authorization = "Basic " + Base64.getEncoder().encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
  }

  public String getUrl()
  {
    return url;
  }

  /**
   * Copies the server file into the repository directory.
   */
  public void extract(String fileName) throws DAVClientException
  {
    if (tracer.isLogging)
      tracer.writeEntry(this, "extract()", fileName);

    HttpResponse response = send(fileName, "GET", null);
    expect(response, "GET " + fileName);
    write(fileName, (byte[])response.body());

    if (tracer.isLogging)
      tracer.writeExit(this, "extract()", "");
  }

  /**
   * Locks the server file for this client and copies it into the repository directory.
   */
  public void checkOut(String fileName) throws DAVClientException
  {
    if (tracer.isLogging)
      tracer.writeEntry(this, "checkOut()", fileName);

    String lockInfo = "<?xml version=\"1.0\" encoding=\"utf-8\"?><D:lockinfo xmlns:D=\"DAV:\">"
      + "<D:lockscope><D:exclusive/></D:lockscope><D:locktype><D:write/></D:locktype>"
      + "<D:owner>" + username.replaceAll("[<&>]", "_") + "</D:owner></D:lockinfo>";
    HttpResponse response = send(fileName, "LOCK", lockInfo.getBytes(StandardCharsets.UTF_8),
      "Content-Type", "text/xml; charset=utf-8", "Depth", "0", "Timeout", "Infinite");
    if (response.statusCode() == 423)
      throw new DAVClientException(5, fileName + " is locked");
    expect(response, "LOCK " + fileName);
    String token = response.headers().firstValue("Lock-Token").orElse("").replaceAll("[<>]", "").trim();
    write(fileName + ".lock", token.getBytes(StandardCharsets.UTF_8));
    extract(fileName);

    if (tracer.isLogging)
      tracer.writeExit(this, "checkOut()", token);
  }

  /**
   * Puts the repository file on the server under this client's lock, then unlocks it.
   */
  public void checkIn(String fileName) throws DAVClientException
  {
    if (tracer.isLogging)
      tracer.writeEntry(this, "checkIn()", fileName);

    String token = ownLock(fileName);
    byte[] content = null;
    try {
      content = Files.readAllBytes(new File(repository, fileName).toPath());
    } catch (IOException e) {
      throw new DAVClientException(0, "Cannot read " + fileName + ": " + e);
    }
    expect(send(fileName, "PUT", content, "If", "(<" + token + ">)"), "PUT " + fileName);
    unlock(fileName);

    if (tracer.isLogging)
      tracer.writeExit(this, "checkIn()", "");
  }

  /**
   * Releases this client's lock on the server file.
   */
  public void unlock(String fileName) throws DAVClientException
  {
    if (tracer.isLogging)
      tracer.writeEntry(this, "unlock()", fileName);

    String token = ownLock(fileName);
    expect(send(fileName, "UNLOCK", null, "Lock-Token", "<" + token + ">"), "UNLOCK " + fileName);
    new File(repository, fileName + ".lock").delete();

    if (tracer.isLogging)
      tracer.writeExit(this, "unlock()", "");
  }

  /**
   * Copies a server file to another name on the server, replacing that file.
   */
  public void copyFile(String fromFileName, String toFileName) throws DAVClientException
  {
    if (tracer.isLogging)
      tracer.writeEntry(this, "copyFile()", fromFileName + " " + toFileName);

    expect(send(fromFileName, "COPY", null, "Destination", url + toFileName, "Overwrite", "T"),
      "COPY " + fromFileName);

    if (tracer.isLogging)
      tracer.writeExit(this, "copyFile()", "");
  }

  public boolean isLocked(String fileName) throws DAVClientException
  {
    return activeLock(fileName) != null;
  }

  public boolean isLockedByClient(String fileName) throws DAVClientException
  {
    String lock = activeLock(fileName);
    return lock != null && lock.equals(lockToken(fileName));
  }

  /**
   * Returns the token of the lock on the server file, null when it is not locked.
   */
  private String activeLock(String fileName) throws DAVClientException
  {
    String propfind = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
      + "<D:propfind xmlns:D=\"DAV:\"><D:prop><D:lockdiscovery/></D:prop></D:propfind>";
    HttpResponse response = send(fileName, "PROPFIND", propfind.getBytes(StandardCharsets.UTF_8),
      "Content-Type", "text/xml; charset=utf-8", "Depth", "0");
    if (response.statusCode() == 404)
      return null;
    expect(response, "PROPFIND " + fileName);
    Matcher lock = LOCK_TOKEN.matcher(new String((byte[])response.body(), StandardCharsets.UTF_8));
    String token = lock.find() ? lock.group(1).trim() : null;
    if (tracer.isLogging)
      tracer.writeTrace(1L, this, "activeLock()", "top.dcapi.lock", new String[] {fileName, String.valueOf(token)});
    return token;
  }

  /**
   * Returns the token of this client's lock, after checking that it is the server's lock.
   */
  private String ownLock(String fileName) throws DAVClientException
  {
    String lock = activeLock(fileName);
    if (lock == null)
      throw new DAVClientException(6, fileName + " is not locked");
    if (!lock.equals(lockToken(fileName)))
      throw new DAVClientException(7, fileName + " is locked by another client");
    return lock;
  }

  private String lockToken(String fileName)
  {
    try {
      return new String(Files.readAllBytes(new File(repository, fileName + ".lock").toPath()), StandardCharsets.UTF_8).trim();
    } catch (IOException e) {
      return null;
    }
  }

  private void write(String fileName, byte[] content) throws DAVClientException
  {
    try {
      repository.mkdirs();
      Files.write(new File(repository, fileName).toPath(), content);
    } catch (IOException e) {
      throw new DAVClientException(0, "Cannot write " + fileName + " in " + repository + ": " + e);
    }
  }

  /**
   * Sends a request for a file of the collection; headers are given as name, value pairs.
   * @exception DAVClientException 1 when the server cannot be reached, 2 when it refuses the user.
   */
  private HttpResponse send(String fileName, String method, byte[] body, String... headers) throws DAVClientException
  {
    HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url + fileName))
      .header("Authorization", authorization)
      .method(method, (body == null) ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body));
    for (int i = 0; i < headers.length; i += 2)
      request.header(headers[i], headers[i + 1]);
    HttpResponse response = null;
    try {
      response = client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
    } catch (IOException e) {
      throw new DAVClientException(1, "Connection failure to " + url + ": " + e);
    } catch (InterruptedException e) {
      throw new DAVClientException(1, "Connection to " + url + " interrupted");
    }
    if (response.statusCode() == 401 || response.statusCode() == 403)
      throw new DAVClientException(2, method + " " + fileName + " refused: HTTP " + response.statusCode());
    return response;
  }

  private static void expect(HttpResponse response, String request) throws DAVClientException
  {
    if (response.statusCode() / 100 != 2)
      throw new DAVClientException(0, request + " failed: HTTP " + response.statusCode());
  }
}
