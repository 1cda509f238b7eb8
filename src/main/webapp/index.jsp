<%@ page contentType="text/html;charset=UTF-8" %>
<html>
	<head>
		<title>Minimizer sample</title>
	</head>
	<body>
		<h1>Hello,   año ñandú</h1>
		<p>
			Served at <%= new java.util.Date() %>
		</p>
	</body>
</html>
