package com.norlabex.servlets.remoteRepository;

import com.norlabex.repository.remote.RemoteRepositoryServer;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class ServerWrapper implements HttpSessionBindingListener {
  private RemoteRepositoryServer server;

  ServerWrapper(RemoteRepositoryServer server) {
    this.server = server;
  }

  RemoteRepositoryServer getServer() {
    return server;
  }

  public void valueBound(HttpSessionBindingEvent event) {
  }

  /**
   * When this wrapper is removed from the session, log the server out and
   * release it.
   */
  @Override
  public void valueUnbound(HttpSessionBindingEvent event) {
    if (server != null) {
      this.server.logout();
      this.server = null;
    }
  }
}
