<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %><!DOCTYPE html>
<%-- The reply of the CmsFileUploadServlet: success=true with the files saved, or the error. --%>
<html>
<head>
<meta charset="UTF-8">
<title>File upload</title>
</head>
<body>
<c:choose>
<c:when test="${param.success == 'true'}">
<h1>Upload complete</h1>
<p>Files saved: <c:out value="${param.files}"/></p>
</c:when>
<c:otherwise>
<h1>Upload failed</h1>
<p><c:out value="${param.error}"/></p>
</c:otherwise>
</c:choose>
</body>
</html>
